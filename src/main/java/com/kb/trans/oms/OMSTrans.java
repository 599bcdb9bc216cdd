/*
 * Translates a knowledge base held in an OMS into the base translator's rule form. Hooks called by
 * the base Translator load the type hierarchy from `sup` answers, the predicates and functions
 * through OMSCST, and formulas by turning each `fidFor` id's `oms_get_mcode` structures into CNF.
 * While loading, each fid's number is mapped to its cid terms in `f2c`, which `resolveFids` later
 * reads. Extra processes numbered 300–307 are spliced into the base automaton by `nextState` and
 * `trans`. `icTrans` fills `ic_facts` through helper facts asserted into XSB, and `genXSBHook` and
 * `loaderHook` emit and load that list as `kbud.P`.
 */
package com.kb.trans.oms;

import com.kb.client_server.Answers;
import com.kb.logic.AnonVar;
import com.kb.logic.ArrayTerm;
import com.kb.logic.CNF;
import com.kb.logic.ConstSymbol;
import com.kb.logic.Constant;
import com.kb.logic.Expression;
import com.kb.logic.Formula;
import com.kb.logic.Function;
import com.kb.logic.FunctionTerm;
import com.kb.logic.Functor;
import com.kb.logic.Literal;
import com.kb.logic.Num;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Type;
import com.kb.logic.Variable;
import com.kb.logic.util.ConstSymbolTable;
import com.kb.logic.util.FormulaBank;
import com.kb.logic.util.FormulaEnum;
import com.kb.logic.util.LitEnum;
import com.kb.logic.util.LitList;
import com.kb.logic.util.MiscLogic;
import com.kb.logic.util.Mode;
import com.kb.logic.util.PredEnum;
import com.kb.logic.util.PredList;
import com.kb.logic.util.StructHt;
import com.kb.logic.util.TermList;
import com.kb.logic.util.TypeHierarchy;
import com.kb.logic.util.VarList;
import com.kb.oms.OMSAPI;
import com.kb.oms.OMSCNF;
import com.kb.oms.OMSRefs;
import com.kb.oms.OMSUtils;
import com.kb.trans.BuiltIn;
import com.kb.trans.BuiltInFunction;
import com.kb.trans.BuiltInPred;
import com.kb.trans.ConjPred;
import com.kb.trans.DisjPred;
import com.kb.trans.EDBPred;
import com.kb.trans.ExistsPred;
import com.kb.trans.ICPred;
import com.kb.trans.ICRule;
import com.kb.trans.KBPiecesPred;
import com.kb.trans.KBWIPred;
import com.kb.trans.ModeCondLit;
import com.kb.trans.NegPred;
import com.kb.trans.SchemaPred;
import com.kb.trans.SigICPred;
import com.kb.trans.TBasePred;
import com.kb.trans.TablePred;
import com.kb.trans.TransError;
import com.kb.trans.TransPred;
import com.kb.trans.TransRule;
import com.kb.trans.TransUtils;
import com.kb.trans.UnlessPred;
import com.kb.trans.gui.TransDisplay;
import com.kb.trans.proc.AIDTrans;
import com.kb.trans.proc.EDBTrans;
import com.kb.trans.proc.ListTrans;
import com.kb.trans.proc.SeqVarTrans;
import com.kb.trans.proc.VarArityTrans;
import com.kb.trans.script.Translator;
import com.kb.trans.util.AIDTranslet;
import com.kb.trans.util.EDBTranslet;
import com.kb.trans.util.FilterIfOneOf;
import com.kb.trans.util.FilterPredTypes;
import com.kb.trans.util.FormulaFilter;
import com.kb.trans.util.SkolemUtils;
import com.kb.trans.util.SysPredUtil;
import com.kb.trans.util.TemporalUtils;
import com.kb.trans.util.TransHt;
import com.kb.trans.util.TransMap;
import com.kb.trans.util.VarArityTranslet;
import com.kb.util.ArrayUtils;
import com.kb.util.io.Misc;
import com.kb.xsb.List;
import com.kb.xsb.Structure;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OMSTrans extends Translator {

  /**
   * Entry point for interactive use. The first argument is the input root, defaulting to
   * "e:/tmp3", and the second is the default output directory, defaulting to the root. Both are
   * passed to a TransDisplay window. Any exception during setup is printed and ends the process
   * with status -1.
   */
  public static void main ( String[] args ) {
    String root    = "e:/tmp3";
    String def_out;

    // With one argument, e.g. `d:/kb`, root and def_out are both `d:/kb`. With two arguments, the
    // second becomes def_out.
    if ( 0 < args.length ) { root    = args[0]; }
    if ( 1 < args.length ) { def_out = args[1]; }
    else                   { def_out = root; }

    try {
      OMSAPI oms = new OMSAPI();
      OMSTrans trans = new OMSTrans(oms);
      TransDisplay disp = new TransDisplay(trans, "OMS DDB", new String[]{root, def_out});
      // Hiding the display window ends the whole process, so closing the GUI does not leave the
      // JVM running.
      disp.addComponentListener( new ComponentAdapter() {
          public void componentHidden ( ComponentEvent e ) { System.exit(-1); }
        });
      disp.pack();
      disp.setVisible(true);
    }
    catch ( Exception ex ) { ex.printStackTrace(); System.exit(-1); }
  }

  /**
   * The OMS connection, the query helper built over it, and two converters. `cxsb` maps XSB
   * structures to logic terms and back, and `mctrans` turns mcode structures into CNF. Both
   * converters are built over the symbol table that exists at construction time.
   */
  private final OMSAPI    oms;
  private final OMSUtils  utils;
  private final ConvertXSB cxsb;
  private final MCodeTrans mctrans;
  /**
   * Looks up the cids recorded for a fid by the fid's first argument, the number that
   * `add_fid_cid` used as the key. A single stored cid is wrapped in a new one-element array. A
   * stored array is returned as is, so callers share it with `f2c`. Returns null for a fid that
   * was never loaded, and throws Error on any other stored value.
   */
  public final FunctionTerm[] getCIDs ( FunctionTerm fid ) {
    Term key = fid.argAt(1);
    Object val = f2c.get(key);
    if ( val == null ) { return null; }
    else if ( val instanceof FunctionTerm ) {
      FunctionTerm[] result = { (FunctionTerm)val };
      return result;
    }
    else if ( val instanceof FunctionTerm[] ) { return (FunctionTerm[])val; }
    else { throw new Error("unrec f2c value: " + val); }
  }
  /**
   * The base constructor must already have built the symbol table through `build_cst`, because
   * both converters capture it here. A null table is reported as an Error rather than deferred.
   */
  public OMSTrans ( OMSAPI oms ) {
    super();
    this.oms = oms;
    this.utils = new OMSUtils(oms);
    final ConstSymbolTable cst = getCST();
    if ( cst == null ) { throw new Error("expected cst to be built by now"); }
    cxsb    = new ConvertXSB(cst);
    mctrans = new MCodeTrans(cst);
  }
  public final OMSAPI   getOMS()   { return oms; }
  public final OMSUtils getOMSUtils() { return utils; }
  public final ConvertXSB getCXSB() { return cxsb; }

  /**
   * Returns true as soon as some `poExtension` fact has `p` as its first argument. Rules and
   * non-fact formulas with that conclusion functor are ignored, and false is returned when no fact
   * matches.
   */
  public final boolean isPOExtension ( Predicate p ) {
    final Predicate poExt = getCST().getPred("poExtension");
    final FormulaEnum fe = getFB().formsWithCF(poExt);
    while ( fe.more() ) {
      Formula pofor = fe.nextFormula();
      if ( pofor.isFact()
           &&
           pofor.getFact().argAt(1).equals(p)
           ) { return true; }
    }
    return false;
  }

  /**
   * Resets the Skolem renaming counter and the collected IC facts, so a repeated run starts
   * numbering at 0 and does not write earlier IC literals to `kbud.P`.
   */
  protected void initialize() {
    super.initialize();
    skf_cnt = 0;
    ic_facts.clear();
  }

  /**
   * The aid prefix and cid bounds are ignored. The OMS symbol table is filled later by `loadPF`,
   * through `OMSCST.loadFromOMS`.
   */
  protected com.kb.logic.util.ConstSymbolTable build_cst
    ( final int aidprefix,
      final int cidmin,
      final int cidmax
    ) { return new OMSCST(); }
  public void loadTH() { load_th_from_oms(); }
  /**
   * The progress-meter flag is ignored.
   */
  public void loadPF ( final boolean progressMeter ) {
    load_pf_from_oms();
  }
  public void loadFBAndIT() { 
    load_fb_and_it_from_oms();
  }
  public Predicate getGenericIsa() { return getCST().getPred("isa"); }
  public Predicate getOneStepIsa() { return getCST().getPred("isa1"); }
  /**
   * Builds a set, stored as a key-to-itself map, of every predicate that acts as an isa test.
   * These are `isa` and `isa1` when declared, plus every type in the hierarchy that is also a
   * Predicate.
   */
  public TransMap getIsaPreds() {
    TransHt result = new TransHt();
    Predicate isa;
    if ( (isa = getGenericIsa()) != null ) {
      result.put(isa, isa);
    }
    if ( (isa = getOneStepIsa()) != null ) {
      result.put(isa, isa);
    }
    for ( Enumeration e = getTH().types(); e.hasMoreElements(); ) {
      Object thing = e.nextElement();
      if ( thing instanceof Predicate ) {
        result.put(thing, thing);
      }
    }
    return result;
  }
  public Predicate getSupPred() { return getCST().getPred("sup"); }
  public Predicate getSupTCPred() { return getCST().getPred("supTC"); }
  public Predicate getSupLTEPred() { return getCST().getPred("supLTE"); }
  /**
   * Never returns null: the result is `{holdsIn}` when that predicate is declared and an empty
   * array otherwise.
   */
  public Predicate[] getHoldsInTypePreds() {
    Predicate holdsin = getCST().getPred("holdsIn");
    if ( holdsin != null ) { 
      final Predicate[] result = { holdsin }; 
      return result;
    }
    else { return new Predicate[0]; }
  }
  public Predicate getTSubPred() { 
    return getCST().getPred("temporallyContains"); 
  }
  /**
   * This KB has no evaluation or abnormality predicate, so both getters return null.
   */
  public Predicate getEvPred() { return null; }
  public Predicate getAbPred() { return null; }
  public Predicate getEDBFormPred() { 
    return getCST().getPred("edbForm"); 
  }
  public Predicate getEqPred() {
    return getCST().getPred(OMSRefs.eqName);
  }
  public Predicate getDiffPred() {
    return getCST().getPred("/=");
  }


  /**
   * Rebuilds `fp_map` from `functionalArg(P, N)` facts, where the second argument must be a Num.
   * For example, `functionalArg(owns, 2)` leads to `add_to_fp_map(owns, 2)`. If `functionalArg` is
   * not declared, the map is left empty and a warning is logged.
   */
  public void idFunctionalPreds() {
    System.out.println("id functional preds");
    getPW().println("\nPROCESS: id functional preds");
    fp_map = new TransHt();
    final Predicate fap = getCST().getPred("functionalArg");
    if ( fap == null ) { warn("unable to get pred functionalArg"); return; }
    final FormulaEnum fe = getFB().formsWithCF(fap);
    while ( fe.more() ) {
      Formula f = fe.nextFormula();
      // Rules concluding `functionalArg` are skipped, so only ground declarations count.
      if ( ! f.isFact() ) { continue; }
      Struct fact = f.getFact();
      Term p = fact.argAt(1);
      Num n = (Num)fact.argAt(2);
      add_to_fp_map(p, n.intValue());
    }
    getPW().flush();
  }
  /**
   * Collects the transitive binary predicates as a set: the extent of `transitiveBP` plus the four
   * built-in unify, negated-unify, equality and difference predicates. If `transitiveBP` is
   * undeclared or has no extent, an empty map is returned without the built-ins.
   */
  public TransMap getTBPs() {
    getPW().println("\nPROCESS: get transitive preds");
    final Predicate tbp = getCST().getPred("transitiveBP");
    if ( tbp == null ) { 
      warn("unable to get pred transitiveBP"); 
      return new TransHt(); 
    }
    final Term[] tps = getIT().allExtent(tbp);
    if ( tps == null ) { return new TransHt(); }
    TransHt result = new TransHt(tps.length);
    for ( int i=0; i<tps.length; i++ ) { result.put(tps[i], tps[i]); }
    result.put(BuiltInPred.UNIFY_PRED,       BuiltInPred.UNIFY_PRED);
    result.put(BuiltInPred.NEG_UNIFY_PRED,   BuiltInPred.NEG_UNIFY_PRED);
    result.put(BuiltInPred.EQSYM_PRED,       BuiltInPred.EQSYM_PRED);
    result.put(BuiltInPred.DIFFSYM_PRED,     BuiltInPred.DIFFSYM_PRED);

    updateMap(result);
    // get related compl preds
    if ( p2t_map != null ) {
      updateMap(p2t_map);
      for ( Object key : p2t_map.keySet() ) {
        if ( result.containsKey(key) ) {
          final Object val = p2t_map.get(key);
          result.put(val, val);
        }
      }
    }

    getPW().flush();
    return result;
  }
  /**
   * Same construction as `getTBPs`, driven by the extent of `symmetricBP`, with the same early
   * empty return and the same `p2t_map` extension.
   */
  public TransMap getSBPs() {
    getPW().println("\nPROCESS: get symmetric preds");
    final Predicate tbp = getCST().getPred("symmetricBP");
    if ( tbp == null ) { 
      warn("unable to get pred symmetricBP"); 
      return new TransHt(); 
    }

    final Term[] tps = getIT().allExtent(tbp);
    if ( tps == null ) { return new TransHt(); }
    TransHt result = new TransHt(tps.length);
    for ( int i=0; i<tps.length; i++ ) { result.put(tps[i], tps[i]); }
    result.put(BuiltInPred.UNIFY_PRED,       BuiltInPred.UNIFY_PRED);
    result.put(BuiltInPred.NEG_UNIFY_PRED,   BuiltInPred.NEG_UNIFY_PRED);
    result.put(BuiltInPred.EQSYM_PRED,       BuiltInPred.EQSYM_PRED);
    result.put(BuiltInPred.DIFFSYM_PRED,     BuiltInPred.DIFFSYM_PRED);

    updateMap(result);
    // get related compl preds
    if ( p2t_map != null ) {
      updateMap(p2t_map);
      for ( Object key : p2t_map.keySet() ) {
        if ( result.containsKey(key) ) {
          final Object val = p2t_map.get(key);
          result.put(val, val);
        }
      }
    }

    getPW().flush();
    return result;
  }
  /**
   * A formula id is a function term whose functor is `fid`, `rid` or `cid`. Any other object,
   * including a bare constant, is not one.
   */
  public boolean isFormId ( Object obj ) {
    if ( ! (obj instanceof FunctionTerm) ) { return false; }
    Term f = ((FunctionTerm)obj).functor();
    return ( f.equals("fid") || f.equals("rid") || f.equals("cid") );
  }

  /**
   * The type hierarchy is expected to have the single root `top`. Its absence is a TransError,
   * because every later type computation needs a root.
   */
  public Term[] getExpectedRoots() {
    final Predicate top = getCST().getPred("top");
    if ( top == null ) { throw new TransError("could not find the 'top' constant."); }
    Term[] result = { top };
    return result;
  }
  /**
   * Tests instance-of against `systemDefinedPred` in the instance table. That predicate must be
   * declared, or an Error is thrown.
   */
  public boolean isSysDefPred ( Predicate p ) {
    Predicate sdp = getCST().getPred("systemDefinedPred");
    if ( sdp == null ) { throw new Error("cst did not have pred systemDefinedPred"); }
    return getIT().isa(p, (Type)sdp);
  }
  public boolean isSigIC(Formula f, TransMap edb2sigIC) {
    return false; // no sig ics in DDB
  }
  /**
   * Only the two OMS remark predicates that are actually declared are added, each mapped to
   * itself.
   */
  protected void build_metafact_map(TransMap map) {
    // for OMS we add:
    //   rem_EDB -> rem_EDB
    //   sharedRem_EDB -> sharedRem_EDB
    Predicate p = null;
    if ( (p = getCST().getPred("rem_EDB")) != null )       { map.put(p, p); }
    if ( (p = getCST().getPred("sharedRem_EDB")) != null ) { map.put(p, p); }
  }
  /**
   * Installs one system-predicate helper for `skTerm(Name, SkExpr)` literals, where argument 1 is
   * the system term and argument 2 the expression. `sktp` is captured once, when the helper is
   * created. If `skTerm` is not declared, `sktp` is null and no literal or expression matches it.
   */
  protected void make_spus() {
    // for OMS we have skTerm( Name, SkExpr )
    SysPredUtil spu = new SysPredUtil() {
        private final Predicate sktp = getCST().getPred("skTerm");
        public final boolean isSysPredLit ( Literal l ) {
          return l.functor().equals(sktp);
        }
        public final Term getSysTerm ( Literal l ) {
          return l.arg(1);
        }
        public final Term getExpr ( Literal l ) {
          return l.arg(2);
        }
        public final boolean isSysPredExpr( Expression e ) {
          if ( ! (e instanceof FunctionTerm) ) { return false; }
          return ((FunctionTerm)e).functor().equals(sktp);
        }
        // Wraps a Skolem expression into `skTerm(EV, Expr)`. `EV` is a fresh variable whose name
        // is derived from "EV" and chosen against `orig_fvs`. Returns null when the expression is
        // not an `skTerm` function term.
        public final Literal composeSPL ( Term expr, VarList orig_fvs ) {
          if ( ! isSysPredExpr(expr) ) { return null; }
          Variable nv = MiscLogic.newVar("EV", orig_fvs);
          Literal sk_lit = new Literal(sktp, nv, expr);
          return sk_lit;
        }
      };
    the_spus = new SysPredUtil[]{ spu };
  }
  protected void make_va_map() {
    va_map = VarArityTrans.makeMapping(getCST());
  }
  /**
   * No variable-arity translets are used. The mapping from `make_va_map` is all that applies.
   */
  protected VarArityTranslet[] build_va_tlets() { 
    return new VarArityTranslet[0]; 
  }
  /**
   * Skolem functions are recognized only by the `_kb_pskf` name prefix. `uniquify_and_decl_pskfs`
   * keeps that prefix when it renames them, so the renamed functions still match here.
   */
  protected void make_su() {
    the_su = new SkolemUtils() {
        public final boolean isSKF ( Function f ) {
          return f.name().startsWith("_kb_pskf");
        }
        // Rescans every function in the symbol table on each call, so Skolem functions declared
        // later are included.
        public final Function[] getSKFs() {
          final ArrayList skfs = new ArrayList();
          for ( Enumeration e = getCST().functions(); e.hasMoreElements(); ) {
            ConstSymbol cs = (Function)e.nextElement();
            if ( cs.name().startsWith("_kb_pskf") ) { skfs.add(cs); }
          }
          final Function[] result = new Function[skfs.size()];
          skfs.toArray(result);
          return result;
        }
      };
  }
  /**
   * Every Predicate in the extent of `systemDefinedPred` is treated as evaluatable, except `isa1`,
   * which `isa1Trans` defines by generated rules. Terms in the extent that are not Predicates are
   * skipped.
   */
  protected void make_evp_map() {
    evp_map = new TransHt();
    Predicate sdp = getCST().getPred("systemDefinedPred");
    if ( sdp == null ) { throw new Error("cst did not have pred systemDefinedPred"); }
    final Term[] sdps = getIT().allExtent(sdp);
    final Predicate one_step_isa = getOneStepIsa();
    for ( int i=0; i<sdps.length; i++ ) {
      if ( sdps[i] instanceof Predicate && ! sdps[i].equals(one_step_isa) ) {
        evp_map.put(sdps[i], sdps[i]);
      }
    }
  }
  protected void make_evf_map() {
    evf_map = new TransHt();
  }
  /**
   * Built-in predicate definitions come from `ddb_builtins`. No separate file defines evaluable
   * functions.
   */
  protected String getEvalPredDefsFileName() { return "ddb_builtins"; }
  protected String getEvalFunDefsFileName() { return null; }

  /**
   * Only `top` is registered, and only when it is declared.
   */
  protected void build_type_gaps_list(TermList terms) {
    Predicate top = getCST().getPred("top");
    if ( top != null ) { terms.addTerm(top); }
  }
  /**
   * Registers a translet for `holdsIn(T, G)`. When `G` is a literal whose functor has an EDB
   * counterpart, the translet returns a deep copy with the inner functor replaced, e.g.
   * `holdsIn(T, p(a))` becomes `holdsIn(T, p_EDB(a))` if `p` maps to `p_EDB`. A null return means
   * the literal is not handled here.
   */
  protected void build_edb_tlets(ArrayList result) {
    result.add
      ( new EDBTranslet() {
          // replace TP with EDB version inside holdsIn(...)
          private Predicate hip = getCST().getPred("holdsIn");
          public final Literal trans ( Literal l, EDBTrans root ) {
            if ( ! l.functor().equals(hip) ) { return null; }
            Term arg2 = l.argAt(2);
            if ( ! (arg2 instanceof Literal) ) { return null; }
            Literal l2 = (Literal)arg2;
            Term lf = l2.functor();
            TransMap e2m = root.getMapping();
            Term eq = (Term)e2m.get(lf);
            if ( eq == null ) { return null; }
            // Both the outer and the inner literal are cloned, so the input literal stays
            // unchanged.
            Literal result = (Literal)l.deepClone();
            Literal nl2 = (Literal)l2.deepClone();
            nl2.setFunctor(eq);
            result.replaceArgAt(nl2, 2);
            return result;
          }
        }
        );
  }
  /**
   * For fact inputs only, renames the predicate inside `holdsIn(T, G)` to its EDB counterpart and
   * appends an AID generated from that inner literal and the input formula. For example,
   * `holdsIn(T, p(a))` becomes `holdsIn(T, p_EDB(a, Aid))`. Unlike the EDB translet, it edits the
   * inner literal in place and returns the same outer literal.
   */
  protected void build_aid_tlets(ArrayList result) {
    result.add
      ( new AIDTranslet() {
          // replace TP with EDB version inside holdsIn(...)
          private Predicate hip = getCST().getPred("holdsIn");
          public final Literal trans ( Literal l, AIDTrans root ) {
            // fact aids appended to inside holdsIn(...)
            Formula input = root.getInput();
            if ( ! input.isFact() ) { return null; }
            Term lp = l.functor();
            if ( ! lp.equals(hip) ) { return null; }
            Term arg2 = l.argAt(2);
            if ( ! (arg2 instanceof Literal) ) { return null; }
            Literal l2 = (Literal)arg2;
            Term lf = l2.functor();
            TransMap e2m = root.getMapping();
            Term eq = (Term)e2m.get(lf);
            if ( eq == null ) { return null; }
            l2.setFunctor(eq);
            l2.addArg( root.getFactAIDGen().genAID(l2, input) );
            return l;
          }
        }
        );
  }
  /**
   * AID generation skips every non-EDB predicate and also the EDB counterpart of each one. If `q`
   * is non-EDB and `getPred2EDB` maps `q` to `q_EDB`, both are skipped. `aid_skipped_redb` is
   * cleared first, and `make_tu_lists` later reads it.
   */
  protected TransMap make_aid_skips() {
    TransHt result = get_non_edbs(); 
    aid_skipped_redb.clear();
    TransMap p2eMap = getPred2EDB();
    if ( p2eMap != null ) {
      updateMap(p2eMap);
      Set keys = p2eMap.keySet();
      for ( Iterator i = keys.iterator(); i.hasNext(); ) {
        Predicate p0 = (Predicate)i.next();
        if ( result.containsKey(p0) ) {
          Predicate p1 = (Predicate)p2eMap.get(p0);
          result.put(p1, p1);
        }
      }
      return result;
    }
    else { return result; }
  }
  /**
   * Adds every Predicate in the extent of `systemDefinedPred` to the predicates that are not
   * tabled. A missing type or an empty extent leaves only the base entries.
   */
  protected void build_skiptabled_list(PredList result) {
    super.build_skiptabled_list(result);
    Predicate sdp = getCST().getPred("systemDefinedPred");
    if ( sdp == null ) { return; }
    final Term[] extent = getIT().allExtent(sdp);
    if ( extent == null ) { return; }
    for ( int i=0; i<extent.length; i++ ) {
      if ( extent[i] instanceof Predicate ) {
        result.addPred((Predicate)extent[i]);
      }
    }
  }
  /**
   * Adds each Predicate instance of `typeTerm` to `result`, which must be a TransHt (stored as
   * key-to-itself) or an ArrayList. Each instance is looked up again in the symbol table by name
   * alone, and names with no predicate there are skipped. A null type or an empty extent adds
   * nothing.
   */
  private void add_insts( Object result, Term typeTerm ) {
    if ( typeTerm == null ) { return; }
    Term[] objs = getIT().allExtent(typeTerm);
    if ( objs == null ) { return; }
    for ( int i=0; i<objs.length; i++ ) {
      if ( ! (objs[i] instanceof Predicate) ) { continue; }

      Predicate tp = getCST().getPred(((Predicate)objs[i]).name());
      if ( tp == null ) { continue; }
      if ( result instanceof TransHt ) {
        TransHt ht = (TransHt)result;
        ht.put(tp, tp);
      } else if ( result instanceof ArrayList ) {
        ArrayList al = (ArrayList)result;
        al.add(tp);
      }
      else { throw new Error("expected Hashtable or ArrayList: " + result); }
    }
  }
  /**
   * `make_tu_lists` must run first. The anonymous helper then holds the same map objects, which
   * later calls to `make_tu_lists` clear and refill instead of replacing.
   */
  protected void make_tu() {
    // build lists for TU
    make_tu_lists();
    final TransMap tu_tcs1 = tu_tcs;
    final TransMap tu_skips1 = tu_skips;

    the_tu = new TemporalUtils() {
        private Predicate hip = getCST().getPred("holdsIn");
        private Predicate tsp = getCST().getPred("temporallyContains");
        // A predicate gets temporal arguments unless it is `holdsIn` or is in the skip set.
        public final boolean getsTArgs( Term f )
        { return ( ! isHIType(f) && ! tu_skips1.containsKey(f) ); }
        public final boolean isTC ( Term f )
        { return tu_tcs1.containsKey(f); }
        public final boolean isHI ( Term f )
        { return hip != null && hip.equals(f); }
        public final boolean isHSD( Term f ) { return false; }
        // In `holdsIn`, argument 1 is the time object and argument 2 the goal. The setter and the
        // two getters below rely on that layout.
        public final void setHITO( Literal hil, Term ht ) 
        { hil.replaceArgAt(ht, 1); }
        public final boolean isHIType( Term f )
        { return isHI(f); }
        public final Term getHITO( Literal hil )
        { return hil.arg(1); }
        public final Term getHIGoal( Literal hil )
        { return hil.arg(2); }
        public final Predicate getTSub() { return tsp; }
        public final Predicate getHI() { return hip; }
        public final Predicate getHSD() { return null; }
        public final Predicate[] getHITypePreds() { 
          if ( hip != null ) {
            Predicate[] result = { hip };
            return result;
          }
          else { return new Predicate[0]; }
        }
        // IC predicates never count as dependents or dependencies here. All other pairs are
        // answered by the dependency graph.
        public final boolean dependsOn( Term pt1, Term pt2 ) {
          // ic preds are ignored
          if ( (pt1 instanceof ICPred) || (pt2 instanceof ICPred) ) { 
            return false; 
          }
          return getDG().dependsOn(pt1, pt2); 
        }
        public final Term[] getSE ( Term sn ) { return null; }
      };
  }
  /**
   * Rebuilds the temporal lists. Temporal comparison predicates are the instances of
   * `temporalCompPred`. Skipped predicates are the instances of `nonTemporalPred`, `FALSE_PRED`,
   * the AID-skipped predicates from `make_aid_skips`, and every built-in. The second pass then
   * adjusts the skip set.
   */
  protected void make_tu_lists() {
    if ( tu_skips == null ) { tu_skips = new TransHt(200); }
    else                    { tu_skips.clear(); }

    if ( tu_tcs == null ) { tu_tcs = new TransHt(100); }
    else                  { tu_tcs.clear(); }

    add_insts(tu_tcs, getCST().getPred("temporalCompPred"));
    add_insts(tu_skips, getCST().getPred("nonTemporalPred"));
    tu_skips.put(Predicate.FALSE_PRED, Predicate.FALSE_PRED);
    {
      // These are the predicates collected in `aid_skipped_redb`, which `make_aid_skips` clears
      // and is expected to fill before this runs.
      int redsz = aid_skipped_redb.size();
      for ( int i=0; i<redsz; i++ ) {
        Predicate p = aid_skipped_redb.predAt(i);
        tu_skips.put(p, p);
      }
    }
    {
      Enumeration preds = getCST().predicates();
      while ( preds.hasMoreElements() ) {
        Predicate p = (Predicate)preds.nextElement();
        if ( p instanceof BuiltIn ) { tu_skips.put(p, p); }
      }
    }

    // unskip neg, exists, ic and unless preds
    // skip EDB versions of skipped preds
    {
      // This pass runs after all skips are added, so negation, exists, IC and unless predicates
      // get temporal arguments even if an earlier rule skipped them. An EDB predicate is skipped
      // when the related predicate with the same name and arity is currently in the skip set.
      Enumeration preds = getCST().predicates();
      while ( preds.hasMoreElements() ) {
        Predicate p = (Predicate)preds.nextElement();
        if ( (p instanceof NegPred) 
             || (p instanceof ExistsPred)
             || (p instanceof ICPred)
             || (p instanceof UnlessPred)
             ) {
             tu_skips.remove(p);
        }
        else if ( p instanceof EDBPred ) {
          EDBPred      edb  = (EDBPred)p;
          String      name = edb.getRelatedPred().name();
          Predicate    rpred = getCST().getPred(name, p.arity());
          if ( rpred != null && tu_skips.containsKey(rpred) ) { 
            tu_skips.put(p, p); 
          }
        }
      }
    }
  }

  protected void build_filter1_filters(ArrayList result) {
    super.build_filter1_filters(result);
    ConstSymbolTable cst = getCST();
    PredList prelist = new PredList();
    Predicate pred;
    if ( (pred = cst.getPred("axiom")) != null ) { prelist.addPred(pred); }
    if ( (pred = cst.getPred("omsRem")) != null ) { prelist.addPred(pred); }
    if ( (pred = cst.getPred("schema")) != null ) { prelist.addPred(pred); }
    if ( (pred = cst.getPred("copyright")) != null ) { prelist.addPred(pred); }

        Predicate omsconfigp = cst.getPred("omsConfigPred");
        if ( omsconfigp != null ) {
          Term[] opreds = getIT().allExtent(omsconfigp);
          if ( opreds != null ) {
            for ( int i=0; i<opreds.length; i++ ) {
              if ( opreds[i] instanceof Predicate ) { prelist.addPred((Predicate)opreds[i]); }
            }
          }
        }

    
    Predicate skTerm = cst.getPred("skTerm");
    if ( skTerm != null ) { prelist.remove(skTerm); }
    FilterIfOneOf filter2 = new FilterIfOneOf(prelist);
    filter2.setLiteralTest(2);
    filter2.setMatchAny(true);
    result.add(filter2);
    // Returns 1 only for `rem` facts whose first argument is a formula id, and 2 for everything
    // else, including every formula when `rem` is not declared.
    result.add
      ( new FormulaFilter() {
          private Predicate remPred = getCST().getPred("rem");
          // rem facts about formula ids are judged 1, everything else 2
          public int judge ( Formula f, Formula ctxt )
          { if ( remPred == null ) { return 2; }
            if ( f.isFact() ) {
              Struct fact = f.getFact();
              if ( remPred.equals(fact.functor()) ) {
                if ( isFormId(fact.argAt(1)) ) { return 1; }
              }
            }
            return 2;
          }
        }
        );
  }
  /**
   * Builds the same predicate list as `build_filter1_filters`, as plain symbols, and likewise
   * leaves out `skTerm`.
   */
  protected void build_filter1_symbols(ArrayList symbols) {
    // add OMS Rem and OMS Axiom predicates
    Predicate pred;
    final ConstSymbolTable cst = getCST();
    if ( (pred = cst.getPred("axiom")) != null ) { symbols.add(pred); }
    if ( (pred = cst.getPred("omsRem")) != null ) { symbols.add(pred); }
    if ( (pred = cst.getPred("schema")) != null ) { symbols.add(pred); }
    if ( (pred = cst.getPred("copyright")) != null ) { symbols.add(pred); }
    Predicate skTerm = cst.getPred("skTerm");
    // add oms config preds
    Predicate omsconfigp = cst.getPred("omsConfigPred");
    if ( omsconfigp != null ) {
      Term[] rpreds = getIT().allExtent(omsconfigp);
      if ( rpreds != null ) {
        for ( int i=0; i<rpreds.length; i++ ) {
          if ( rpreds[i] instanceof Predicate && ! rpreds[i].equals(skTerm) ) { 
            symbols.add((Predicate)rpreds[i]); 
          }
        }
      }
    }
  }
  /**
   * Each extra filter is added only when it has data. `FilterNonDef` needs at least one `def` fact
   * and `FilterConstraint` at least one `constraint` fact. The predicate-type filter covers
   * whichever of `extensionalPred`, `fixedPred` and `systemDefinedPred` are declared, and a
   * warning is logged for each missing one.
   */
  protected void build_cnf2rules_filters(ArrayList filters) {
    super.build_cnf2rules_filters(filters);
    // add non-def filter 
    LitList defs = get_def_facts();
    if ( defs != null && ! defs.isEmpty() ) {
      filters.add
        ( new FilterNonDef
          ( getFB(),
            defs
            )
          );
    }
    // add constraint filter
    LitList constraints = get_constraint_facts();
    if ( constraints != null && ! constraints.isEmpty() ) {
      filters.add
        ( new FilterConstraint
          ( getFB(),
            constraints
            )
          );
    }
    // add pred-filters (for extensionalPred, fixedPred, systemDefinedPred)
    TermList sysPreds = new TermList(100);
    {
      Predicate t = null;
      if ( (t = getCST().getPred("extensionalPred")) != null ) { 
        sysPreds.addTerm(t); 
      }
      else { warn("unable to get pred extensionalPred"); }
      if ( (t = getCST().getPred("fixedPred")) != null ) { 
        sysPreds.addTerm(t); 
      }
      else { warn("unable to get pred fixedPred"); }
      if ( (t = getCST().getPred("systemDefinedPred")) != null ) { 
        sysPreds.addTerm(t); 
      }
      else { warn("unable to get pred systemDefinedPred"); }
    }
    if ( ! sysPreds.isEmpty() ) {
      filters.add
        ( new FilterPredTypes( getIT(), sysPreds.toTermArray() ) );
    }
  }
  /**
   * An IC filter over evaluatable predicates is added only when `evaluatablePred` is declared and
   * has a non-empty extent.
   */
  protected void build_cnf2rules_ic_filters(ArrayList filters) {
    super.build_cnf2rules_ic_filters(filters);
    {
      // add icPred filter for System Defined/evaluatable Preds
      Predicate evalPredTP = getCST().getPred("evaluatablePred");
      if ( evalPredTP == null ) {
        warn("Did not find a pred for evaluatablePred");
      } 
      else {
        final Term[] evalPreds = getIT().allExtent(evalPredTP);
        if ( evalPreds != null && evalPreds.length > 0 ) { 
          filters.add(new FilterEvalIC(evalPreds));
        }
      }
    }
  }
  /**
   * The EDB predicates are all symbol-table predicates outside the non-EDB set. An empty result is
   * a TransError, since later EDB processing has nothing to work on.
   */
  protected com.kb.logic.util.PredList get_edbs() {
    HashMap np = get_non_edbs();
    PredList result = new PredList();
    ConstSymbolTable cst = getCST();
    for ( Enumeration e = cst.predicates(); e.hasMoreElements(); ) {
      Predicate p = (Predicate)e.nextElement();
      if ( ! np.containsKey(p) ) { result.addPred(p); }
    }
    if ( result.isEmpty() ) { 
      throw new TransError("Found no EDB predicates.");
    }
    return result;
  }
  /**
   * The non-EDB set is the union of: instances of `intensionalPred`, `systemDefinedPred` and
   * `evaluatablePred`; the equality symbol; `sup`, `supTC` and `supLTE`; `holdsIn`; every
   * predicate whose class marks it as generated or built-in; and `FALSE_PRED`.
   */
  private TransHt get_non_edbs() {
    TransHt result = new TransHt();
    Predicate pred = null;
    pred = getCST().getPred("intensionalPred");
    // `add_insts` returns at once on a null type, so the warning after it is the only effect of a
    // missing predicate.
    add_insts(result, pred);
    if ( pred == null ) {
      warn("Did not find predicate for intensionalPred");
    }
    pred = getCST().getPred("systemDefinedPred");
    add_insts(result, pred);
    if ( pred == null ) {
      warn("Did not find predicate for systemDefinedPred");
    }
    pred = getCST().getPred("evaluatablePred");
    add_insts(result, pred);
    if ( pred == null ) {
      warn("Did not find predicate for evaluatablePred");
    }
    if ( (pred = getCST().getPred(BuiltInPred.EQSYM_PRED.name())) != null ) {
      result.put(pred, pred);
    }
    if ( (pred = getSupPred()) != null ) {
      result.put(pred, pred);
    }
    if ( (pred = getSupTCPred()) != null ) {
      result.put(pred, pred);
    }
    if ( (pred = getSupLTEPred()) != null ) {
      result.put(pred, pred);
    }
    Predicate[] holdsin = getHoldsInTypePreds();
    if ( holdsin != null ) {
      for ( int i=0; i<holdsin.length; i++ ) {
        result.put(holdsin[i], holdsin[i]);
      }
    }
    for ( Enumeration e = getCST().predicates(); e.hasMoreElements(); ) {
      Predicate p = (Predicate)e.nextElement();
      if ( non_edb_tp(p) ) { result.put(p, p); }
    }
    result.put(Predicate.FALSE_PRED, Predicate.FALSE_PRED);
    return result;
  }
  protected BuiltInPred[] get_predef_preds() { 
    return OMSBuiltInPred.getPreDefined(); 
  }  
  protected BuiltInFunction[] get_predef_functs() { 
    return OMSBuiltInFunction.getPreDefined(); 
  }

  // trans processes

  public void resolveFids() throws Throwable {
    System.out.println("resolveFids ...");
    getPW().println("\nPROCESS: resolveFids");

    FormulaBank fb = getFB();
    FormulaEnum fe = fb.formulas();
    while ( fe.more() ) {
      Formula f = fe.nextFormula();
      boolean reped = rep_fids(f,f);
      if ( reped ) { fbUpdate(fb, f, f, "update: resolve fids"); }
    }
    getTA().commit();
    getPW().flush();

    print_forms(getFB());
  }
  /**
   * Runs the redundancy translet filter over the whole bank, then commits its changes.
   */
  public void filterRedundants() throws Throwable {
    System.out.println("redundants trans ...");
    getPW().println("\nPROCESS: redundants trans");
    new TLetFilterTrans(this).trans();
    getTA().commit();
    getPW().flush();
    print_forms(getFB());
  }
  /**
   * Deletes every formula that mentions a `schema` functor at any depth. It then drops the
   * `schema` predicate itself from the symbol table, if declared.
   */
  public void filter2() throws Throwable {
    System.out.println("filter2 trans ...");
    getPW().println("\nPROCESS: filter2 trans");

    FormulaEnum fe = getFB().formulas();
    while ( fe.more() ) {
      Formula f = fe.nextFormula();
      if ( uses_schema(f) ) { fbDel(f, "filter2: uses schema"); }
    }
    {
      Predicate pred = getCST().getPred("schema");
      if ( pred != null ) { getCST().remove(pred); }
    }

    getTA().commit();
    getPW().flush();
    print_forms(getFB());
  }
  /**
   * Runs the sequence-variable translation with `listof` as the list representation. If `listof`
   * is not declared, a warning is logged and the translation runs with a null representation
   * array. Only formulas with a non-null result are replaced.
   */
  public void seqVarTrans() throws Throwable {
    System.out.println("sequence variables trans ...");
    getPW().println("\nPROCESS: sequence variables trans");

    final Function[] reprs;
    {
      Function f = getCST().getFunct("listof");
      if ( f == null ) {
        warn("did not find function for listof");
        reprs = null;
      }
      else {
        Function[] fs = { f };
        reprs = fs;
      }
    }

    SeqVarTrans svt = new SeqVarTrans(reprs);
    FormulaBank fb = getFB();
    FormulaEnum fe = fb.formulas();
    while ( fe.more() ) {
      Formula f = fe.nextFormula();
      svt.setInput(f);
      do_trans(svt);
      Formula result = svt.getResult();
      if ( result != null ) { fbUpdate(fb, f, result, "update: seq var trans"); }
    }
    getTA().commit();
    getPW().flush();
    print_forms(getFB());
  }
  /**
   * Defines `isa1` by one rule per type symbol: `isa1(X, Type) :- TypeEDB(X)`. For example, a type
   * `person` with EDB predicate `person_EDB` gives `isa1(X, person) :- person_EDB(X)`. Types with
   * no EDB counterpart are used directly only when they are system-defined predicates, and are
   * skipped otherwise. `isa1` must be declared or a TransError is thrown.
   */
  public void isa1Trans() throws Throwable {
    System.out.println("isa1 trans ...");
    getPW().println("\nPROCESS: isa1 trans");
    final Predicate isa1_tp = getOneStepIsa();
    if ( isa1_tp == null ) { throw new TransError("getOneStepIsa returned nothing."); }

    Map edb_map = getPred2EDB();
    Variable xvar = new Variable("X");
    // add rules of the form isa1(X, Type) :- TypePred(X)
    Enumeration types = getTH().types();
    while ( types.hasMoreElements() ) {
      Term type = (Term)types.nextElement();
      if ( ! (type instanceof ConstSymbol) ) { continue; }
      Predicate tp = (Predicate)edb_map.get(type);
      if ( tp == null ) { 
        if ( (type instanceof Predicate) && isSysDefPred((Predicate)type) )
          { tp = (Predicate)type; }
        else { continue; }
      }
      Literal l1 = new Literal(isa1_tp, xvar, type);
      Literal l2 = new Literal(tp,   xvar);
      TransRule r1 = new TransRule(l1, new LitList(l2));
      fbAdd(r1, "isa1 rule"); 
    }
  
    // Adds two rules, each guarded by mode conditions, that define `isa(X, Y)` through `isa1(X,
    // Z)` and `supLTE(Z, Y)`. In mode (b,f) the body starts with `isa1`, which uses the bound X.
    // In modes (f,a) and (a,b) it starts with `supLTE`, which uses Y.
    Predicate isa_tp = getGenericIsa();
    Predicate slte_tp = getSupLTEPred();
    Variable xv = new Variable("Y");
    Variable zv = new Variable("Z");
    Literal l3 = new Literal(isa_tp,  xvar, xv);
    Literal l4 = new Literal(isa1_tp, xvar, zv);
    Literal l5 = new Literal(slte_tp, zv,   xv);
    // mode conditions: (b,f) for the first rule, (f,a) or (a,b) for the second
    Literal l6 = new Literal(isa_tp,  xvar, xv);
    Literal l7 = new Literal(isa1_tp, xvar, zv);
    Literal l8 = new Literal(slte_tp, zv,   xv);
    ModeCondLit mcl1 = new ModeCondLit(l3);
    ModeCondLit mcl2 = new ModeCondLit(l6);
    mcl1.add(new Mode("b", "f"));
    mcl2.add(new Mode("f", "a"));
    mcl2.add(new Mode("a", "b"));
    TransRule r4 = new TransRule(l3, new Literal[]{l4,l5});
    r4.setMCL(mcl1);
    fbAdd(r4, "isa-to-isa1 rule"); 
    TransRule r5 = new TransRule(l6, new Literal[]{l8,l7});
    r5.setMCL(mcl2);
    fbAdd(r5, "isa-to-isa1 rule"); 

    getTA().commit();
    getPW().flush();
    print_forms(getFB());
  }
  /**
   * If `listof` is not declared, the process returns at once, with no commit or printout.
   * Otherwise, only formulas with a non-null list-translation result are replaced.
   */
  public void listsTrans() throws Throwable {
    System.out.println("list trans ...");
    getPW().println("\nPROCESS: lists trans");

    Function lto = getCST().getFunct("listof");
    if ( lto == null ) { return; }
    Predicate lp = getCST().getPred("list");
    ListTrans lt = new ListTrans(new Function[]{lto}, true, null, lp);

    FormulaBank fb = getFB();
    FormulaEnum fe = fb.formulas();
    while ( fe.more() ) {
      Formula f = fe.nextFormula();
      lt.setInput(f);
      do_trans(lt);
      Formula result = lt.getResult();
      if ( result != null ) { fbUpdate(fb, f, result, "update: list trans"); }
    }
    getTA().commit();
    getPW().flush();
    print_forms(getFB());
  }
  /**
   * Replaces the stored facts of each fixed predicate with a fresh extent fetched from the OMS.
   * Excluded are `sup`, `supTC`, `supLTE` and the instances of `omsConfigTerm`. The fetched
   * literals are gathered in a StructHt, so a fact answered twice is added once. Each is then
   * added as a body-less rule.
   */
  public void fixedTrans() throws Throwable {
    System.out.println("fixedTrans ...");
    getPW().println("\nPROCESS: fixedTrans");
    final Hashtable facts = new StructHt(-1, 1000);
    {
      Predicate fixp = getCST().getPred("fixedPred");
      if ( fixp == null ) { warn("unable to get type fixedPred"); return; }
      Term[] fixpreds = getIT().allExtent(fixp);
      if ( fixpreds == null ) { return; }
      Predicate excluded_fixp = getCST().getPred("omsConfigTerm");
      if ( excluded_fixp == null ) { warn("unable to get type omsConfigTerm"); }
      Term[] excluded_preds = getIT().allExtent(excluded_fixp);
      if ( excluded_preds == null ) { excluded_preds = new Term[0]; }

      final Predicate supp    = getSupPred();
      final Predicate suptcp  = getSupTCPred();
      final Predicate supltep = getSupLTEPred();
      if ( supp == null || suptcp == null || supltep == null ) {
        warn("Could not get one of sup, supTC, or supLTE: " + supp + ", " + suptcp + ", " + supltep);
      }
      for ( int i=0; i<fixpreds.length; i++ ) {
        if ( ! (fixpreds[i] instanceof Predicate) ) { 
          warn("Expected the fixedPred predicate to be a Predicate: " + fixpreds[i] + ", class: " + fixpreds[i].getClass());
        }
        if ( fixpreds[i].equals(supp) ||
            fixpreds[i].equals(suptcp) ||
            fixpreds[i].equals(supltep) ||
            ( excluded_fixp != null &&
              ArrayUtils.contains(excluded_preds,fixpreds[i])
              )
            ) {}
        else { fixed_aux((Predicate)fixpreds[i], facts); }
      }
    }
    // add the fetched facts
    for ( Enumeration e = facts.keys(); e.hasMoreElements(); ) {
      Literal f = (Literal)e.nextElement();
      fbAdd(new TransRule(f, new LitList()), "fixedPred extent");
    }
    getTA().commit();
    getPW().flush();
    print_forms(getFB());
  }
  /**
   * Deletes the predicate's current facts, then asks the OMS for `oms_call(p(V1, ..., Vn))` with
   * fresh variables. Each answer row becomes a literal: for a 2-ary `p`, the row `[a, b]` gives
   * `p(a, b)`. A failed query is rethrown as an Error, after the facts are already deleted.
   */
  private void fixed_aux( Predicate p, Hashtable facts ) {
    // first, delete current facts
    getFB().deleteFacts(p);
    // construct xsb query goal oms_call(p(_V1, ..., _Vn))
    final String pname    = p.name();
    final Structure pvstruct = make_structure(p);
    final Structure stcall   = new Structure("oms_call", pvstruct);
    final Answers answers;
    try { answers = utils.getAnswers(stcall, get_vargs(pvstruct)); }
    catch ( com.kb.client_server.QueryFailed qf ) {
      qf.printStackTrace();
      throw new Error("Caught: " + qf);
    }
    final int numAns = answers.numAnswers();
    for ( int i=0; i<numAns; i++ ) { 
      Object[] ans = get_ans(answers,i);
      Structure ansstruct = new Structure(pname, ans);
      com.kb.logic.Literal newf = cxsb.genLiteral(ansstruct);
      if ( ! facts.containsKey(newf) ) { facts.put(newf, newf); }
    }
  }
  /**
   * Reads one answer row across all columns, in column order.
   */
  private Object[] get_ans ( Answers a, int ansind ) {
    final int sz = a.width();
    Object[] result = new Object[sz];
    for ( int i=0; i<sz; i++ ) { result[i] = a.answer(ansind, i); }
    return result;
  }
  /**
   * Collects the variable arguments of `ps` in argument order, counting first to size the array.
   * For a structure from `make_structure`, every argument is a variable, so the result's length
   * equals the arity.
   */
  private com.kb.xsb.Variable[] get_vargs ( Structure ps ) {
    com.kb.xsb.Variable[] result;

    int varct=0;
    final int sz = ps.arity();
    Object[] ls = new Object[sz];
    for ( int i=0; i<sz; i++ ) { 
      ls[i] = ps.arg(i);
      if ( ls[i] instanceof com.kb.xsb.Variable ) { varct++; }
    }
    result = new com.kb.xsb.Variable[varct];
    for ( int i=0, i2=0; i<sz; i++ ) { 
      if ( ls[i] instanceof com.kb.xsb.Variable ) { 
        result[i2++] = (com.kb.xsb.Variable)ls[i];
      }
    }
    return result;
  }
  /**
   * Builds `name(V1, ..., Vn)` with one new XSB variable per argument position.
   */
  private Structure make_structure( Predicate p ) {
    final String pname = p.name();
    final int sz = p.arity();
    com.kb.xsb.Variable[] args = new com.kb.xsb.Variable[sz];
    for ( int i=0; i<sz; i++ ) { args[i] = new com.kb.xsb.Variable(); }
    return new Structure(pname, args);
  }

  // icTrans
  private final LitList ic_facts = new LitList();
  /**
   * Computes IC dependencies in XSB. It retracts stale helper facts, then asserts
   * `ddb_ic_pred(Name, Arity)` for Sig-IC predicates and for IC predicates, and
   * `ddb_edb_pred(Name, Arity)` for EDB predicates. Next it asserts one `ddb_sdep` fact per
   * dependency edge and queries `ddb_gen_ic_deps(X)`. Each returned structure becomes a literal in
   * `ic_facts`. Finally the helpers are retracted again and the IC variable maps are added.
   */
  public void icTrans() throws Throwable {
    System.out.println("icTrans ...");
    getPW().println("\nPROCESS: icTrans");

    com.kb.xsb.Variable xvar = new com.kb.xsb.Variable("X");
    com.kb.xsb.Variable P  = new com.kb.xsb.Variable();
    com.kb.xsb.Variable S  = new com.kb.xsb.Variable();
    com.kb.xsb.Variable N  = new com.kb.xsb.Variable();
    com.kb.xsb.Variable Pt = new com.kb.xsb.Variable();
    com.kb.xsb.Variable Ps = new com.kb.xsb.Variable();
    final com.kb.xsb.Variable[] PSvars = {P, S};
    final com.kb.xsb.Variable[] PvarArgs = { P, S, N, Pt, Ps };
    final Structure sdep_p = new Structure("ddb_sdep", PvarArgs);
    final Structure ic_pred = new Structure("ddb_ic_pred", PSvars);
    final Structure edb_pred = new Structure("ddb_edb_pred", PSvars);
    final PredList spreds = getSigICPredList();

    // The patterns contain only fresh variables, so each retract targets that predicate's facts of
    // the given arity. The same retracts are repeated after the query.
    utils.retract(sdep_p);
    utils.retract(ic_pred);
    utils.retract(edb_pred);
    {
      System.out.println("  asserting ddb_ic_pred and ddb_edb_pred ...");
      System.out.println("    doing SigIC preds first ...");
      // SigIC preds first
      for ( PredEnum spenum = spreds.preds(); spenum.more(); ) {
        Predicate pred = spenum.nextPred();
        Object[] finargs = { ((SigICPred)pred).name(), new Integer(((SigICPred)pred).arity() ) };
        Structure nf = new Structure("ddb_ic_pred", finargs);
        utils.assert_(nf);
      }
      System.out.println("    doing CST preds ...");
      for ( Enumeration preds = getCST().predicates(); preds.hasMoreElements(); ) {
        Object pred = preds.nextElement();
        if ( pred instanceof ICPred ) {
          Object[] finargs = { ((ICPred)pred).name(), new Integer(((ICPred)pred).arity() ) };
          Structure nf = new Structure("ddb_ic_pred", finargs);
          utils.assert_(nf);
        }
        else if ( pred instanceof EDBPred ) {
          Object[] finargs = { ((EDBPred)pred).name(), new Integer(((EDBPred)pred).arity() ) };
          Structure nf = new Structure("ddb_edb_pred", finargs);
          utils.assert_(nf);
        }
      }
    
    }
    {
      System.out.println("  asserting ddb_sdep ...");
      // The antecedent-call analysis below needs `the_mcu`, so it is built here on demand.
      if ( the_mcu == null ) { build_mcu(); }
      System.out.println("    for SigIC's ...");
      for ( PredEnum spenum = spreds.preds(); spenum.more(); ) {
        SigICPred sigpred = (SigICPred)spenum.nextPred();
        // For a Sig-IC predicate, a generic literal of its EDB predicate supplies the argument
        // terms. The dependency list holds the argument at the Sig-IC position and the AID
        // argument. When the EDB predicate has a "t st" position, the start-time argument and a
        // fresh anonymous end variable are added. For example, with no "t st" position, the list
        // is `[Arg, Aid]`.
        TransPred etp = (TransPred)sigpred.getEDB();
        int eindex = sigpred.getPosition();
        int tstind = etp.getPos("t st");
        int aidind = etp.getPos("AID");
        Struct arghlit = etp.genLit(null);
        Term[] terms = new Term[(tstind == -1) ? 2 : 4];
        terms[0] = arghlit.argAt(eindex);
        terms[1] = arghlit.argAt(aidind);
        if ( tstind != -1 ) {
          terms[2] = arghlit.argAt(tstind);
          Term t_end = new AnonVar();
          terms[3] = t_end;
        }
        final String pfin  = sigpred.name();
        final Object Pin  = cxsb.buildList( new ArrayTerm(terms) );
        final String pftin = etp.name();
        final Object pftb = cxsb.buildList( new ArrayTerm(arghlit.args()) );
        // Every Sig-IC edge is recorded with polarity "pos", in the same five-field shape as the
        // rule edges: head, head args, body predicate, body args, polarity.
        final Object[] finargs = { pfin, Pin, pftin, pftb, "pos" };
        Structure nf = new Structure("ddb_sdep", finargs);
        utils.assert_(nf);
      }
      System.out.println("    for rules ...");
      // Each rule yields one `ddb_sdep` fact per antecedent call, as reported through `the_mcu`.
      // The polarity follows the call literal's sign. Function terms in both argument lists pass
      // through `TransUtils.replaceFTerms` together with the rule's free variables.
      for ( Enumeration fb_e = getFB().formulas(); fb_e.hasMoreElements(); ) {
        Object form = fb_e.nextElement();
        if ( ! (form instanceof Rule) ) { continue; }
        Rule r = (Rule)form;
        final VarList vl = new VarList();
        r.freeVars(vl);
        Literal[] calls = r.getAnteCalls(the_mcu);
        Struct concl = r.conclusion();
        {
          // The conclusion's argument list is converted once per rule and reused for every call
          // edge of that rule.
          final ArrayTerm conclArgs = new ArrayTerm(concl.args());
          TransUtils.replaceFTerms(conclArgs, vl);
          final Object Pin  = cxsb.toXSB(concl.functor());
          final Object Pargs = cxsb.buildList(conclArgs);
          for ( int i=0; i<calls.length; i++ ) {
            final ArrayTerm calllits = new ArrayTerm(calls[i].args());
            TransUtils.replaceFTerms(calllits, vl);
            final Object pft  = cxsb.toXSB(calls[i].functor());
            final Object X = cxsb.buildList(calllits);
            final String pol = calls[i].isPos() ? "pos" : "neg";
            Object[] finargs = { Pin, Pargs, pft, X, pol };
            Structure nf = new Structure("ddb_sdep", finargs);
            utils.assert_(nf);
          }
        }
      }
    }
    {
      System.out.println("  asking ddb_gen_ic_deps");
      final Answers ans 
        = utils.getAnswers(new Structure("ddb_gen_ic_deps", xvar), new com.kb.xsb.Variable[] {xvar});
      // Exactly one answer is expected. Its value is walked as a cons list, one Structure per
      // element, until the remainder is no longer a List. Any other answer count is only reported,
      // and then no dependency literal is added.
      if ( ans.numAnswers() == 1 ) {
        // ad-hoc extract result from answer
        Object result = ans.answer(0,0);
        while ( result instanceof List ) { 
          List ll = (List)result;
          Object Car = ll.car;
          result = ll.cdr;
          Structure icdep = (Structure)Car;
          ic_facts.add( cxsb.genLiteral(icdep) );
        }
      }
      else { 
        System.out.println("*** Unexpected return from ddb_gen_ic_deps: " + ans.numAnswers()); 
      }
    }

    // The helper facts are retracted again, so they do not stay in the XSB session after this
    // process.
    utils.retract(sdep_p);
    utils.retract(ic_pred);
    utils.retract(edb_pred);
    {
      // need to add the ic-bindings
      gen_ic_vmap();
    }
    getTA().commit();
    getPW().flush();
    print_forms(getFB());
  }
  /**
   * For each `constraint_EDB` fact (matched by name only), argument 1 is an IC id and argument 2 a
   * message. The id is resolved to its ICRule, and a `DDB_IMSG` literal is added: `(conclusion
   * functor, [vars], [[OutName, Var], ...], msg)`. OutName comes from `cxsb.mapVarNameInv`, so a
   * conclusion with variables V1 and V2 yields two pairs. Facts whose id resolves to no ICRule are
   * skipped.
   */
  private void gen_ic_vmap() {
    String constraint_rel = "constraint_EDB";
    System.out.println("  gen_ic_vmap...");
    print_forms(getFB(), true);
    print_account();
    for ( Enumeration fe = getFB().formulas(); fe.hasMoreElements(); ) {
      Object f = fe.nextElement();
      if ( ! (f instanceof Rule)
           || ! ((Rule)f).isFact() 
           ) { continue; }
      Struct l = ((Rule)f).getFact();
      Term l_f = l.functor();
      if ( ! (l_f instanceof Predicate) ) { continue; }
      if ( ! ((Predicate)l_f).name().equals(constraint_rel) ) { continue; }
      Term icid = l.argAt(1);
      Term msg  = l.argAt(2);
      ICRule icrule = get_icrule(icid);
      if ( icrule == null ) { continue; }
      Struct icconc = icrule.conc();
      Variable[] icvars = icconc.freeVars();
      ArrayTerm[] icvmap = new ArrayTerm[icvars.length];
      {
        for ( int i=0; i<icvars.length; i++ ) {
          String ivstr = icvars[i].name();
          String ovstr = cxsb.mapVarNameInv(ivstr);
          Constant outstr = new Constant(ovstr);
          ArrayTerm icvi = new ArrayTerm(new Term[]{outstr, icvars[i]});
          icvmap[i] = icvi;
        }
        ArrayTerm icvmapm = new ArrayTerm(icvmap);
        ArrayTerm icvs = new ArrayTerm(icvars);
        Term[] imargs = { icconc.functor(), icvs, icvmapm, msg };
        Literal im_l = new Literal(OMSBuiltInPred.DDB_IMSG, imargs);
        ic_facts.addLiteral(im_l);
      }
    }
  }
  /**
   * Finds the ICRule for an id, either directly or among the ids in `resultingIds(id)`. The first
   * ICRule found is returned, and null if there is none.
   */
  private ICRule get_icrule ( Object id ) {
    Formula f = getFB().getFormula(id);
    if ( f != null && (f instanceof ICRule) ) { return (ICRule)f; }
    Object[] res = resultingIds(id);
    if ( res == null || res.length == 0 ) { return null; }
    for ( int i=0; i<res.length; i++ ) {
      f = getFB().getFormula(res[i]);
      if ( f != null && (f instanceof ICRule) ) { return (ICRule)f; }
    }
    return null;
  }
  /**
   * Writes each collected IC literal as a Prolog clause ending in "." to `kbud.P` in the output
   * directory. The writer is closed even if writing fails.
   */
  protected void genXSBHook() {
    File out_dir = getOutputDir();
    final File icP = new File(out_dir, "kbud.P");
    PrintWriter pw = Misc.openPW(icP);
    try {
      for ( LitEnum le = ic_facts.literals(); le.more(); ) {
        Literal l = le.nextLiteral();
        pw.print(l.toPrologString());
        pw.println(".");
      }
    }
    finally { Misc.close(pw); }
  }
  /**
   * Loads the `kbud.P` written by `genXSBHook` into the generated loader.
   */
  protected void loaderHook( PrintWriter pw ) {
    pw.println(":- load_dyn(kbud).");
  }
  

  // automaton scaffolding

  protected static final int F2C      = 300;
  protected static final int REDUNDS  = 301;
  protected static final int FILTER2  = 302;
  protected static final int SVAR     = 303;
  protected static final int ISA1     = 304;
  protected static final int LISTS    = 305;
  protected static final int FIXED    = 306;
  protected static final int ICTRANS = 307;

  // states below 300 are the base translator's
  protected int nextState( int stateNum ) {
    // Splices the OMS processes into the base sequence. After 14 come fixed facts, fid resolution,
    // the redundancy filter and `filter2`, then 15. Sequence variables run between 16 and 17.
    // Lists run after 17 and lead to 19, so base state 18 is not on this path. `isa1` runs between
    // 28 and 29, and `icTrans` runs after 44, leading back to 43. Any other state follows the base
    // order.
    switch ( stateNum ) {
    case 14:       return FIXED;
    case 16:       return SVAR;
    case 17:       return LISTS;
    case 28:       return ISA1;
    case 44:       return ICTRANS;
    case F2C:      return REDUNDS;
    case REDUNDS:  return FILTER2;
    case FILTER2:  return 15;
    case SVAR:     return 17;
    case ISA1:     return 29;
    case LISTS:    return 19;
    case FIXED:    return F2C;
    case ICTRANS:  return 43;
    }
    return super.nextState( stateNum );
  }

  /**
   * Dispatches each OMS state to its process and hands every other state to the base translator.
   */
  protected void trans( int stateNum ) throws Throwable {
    switch ( stateNum ) {
    case F2C:      resolveFids(); return;
    case REDUNDS:  filterRedundants(); return;
    case FILTER2:  filter2(); return;
    case SVAR:     seqVarTrans(); return;
    case ISA1:     isa1Trans(); return;
    case LISTS:    listsTrans(); return;
    case FIXED:    fixedTrans(); return;
    case ICTRANS:  icTrans(); return;
    default:       super.trans( stateNum );
    }
  }


  // aux methods

  private int skf_cnt = 0;
  /**
   * Maps a fid's number to the cid FunctionTerm or FunctionTerm[] recorded for it. `add_fid_cid`
   * fills it during load, and `getCIDs` and `rep_fids` read it. `initialize` does not clear it.
   */
  private final Hashtable f2c = new Hashtable();
  
  /**
   * Loads the type hierarchy from the answers to `sup(X, Y, _)`, calling `addSuper(X, Y)` for each
   * answer pair after converting both ends to Types. A query with no answers, or a pair where
   * either end has no Type version, is a TransError. A failed query is rethrown as an Error.
   */
  private void load_th_from_oms() {
    final com.kb.xsb.Variable X = new com.kb.xsb.Variable("X");
    final com.kb.xsb.Variable Y = new com.kb.xsb.Variable("Y");
    final com.kb.xsb.Variable Z = new com.kb.xsb.Variable();
    final com.kb.xsb.Variable[] vargs = { X, Y };
    final Structure struct    = new Structure("sup", X, Y, Z);
    final Answers  ans_arr;
    try { ans_arr = utils.getAnswers(struct, vargs); }
    catch ( com.kb.client_server.QueryFailed qf ) {
      qf.printStackTrace();
      throw new Error("Caught a QueryFailed: " + qf.getMessage());
    }
    if ( ans_arr.numAnswers() == 0 ) {
      throw new TransError("no type hierarchy -- " + struct + " got no answers.");
    }
    int ans_ct = ans_arr.numAnswers();
    TypeHierarchy th = getTH();
    for ( int i=0; i<ans_ct; i++ ) {
      Object u_o = ans_arr.answer(i, 0);
      Object v_o = ans_arr.answer(i, 1);
      Type v_tp = cxsb.toType(v_o);
      Type u_tp = cxsb.toType(u_o);
      if ( u_tp == null || v_tp == null ) {
        throw new TransError("failed to get Type vers of " + u_o + " and/or " + v_o);
      } else {
        th.addSuper(u_tp, v_tp);
      }
    }
  }

  private void load_pf_from_oms() { 
    // The cast relies on `build_cst` having created an OMSCST.
    try { ((OMSCST)getCST()).loadFromOMS(oms); }
    catch ( com.kb.client_server.QueryFailed qf ) {
      qf.printStackTrace();
      throw new Error("Caught a QueryFailed: " + qf.getMessage());
    }
  }
   
  /**
   * Loads formulas and instance facts. For each `X` answered by `fidFor(X, _)`, it fetches
   * `oms_get_mcode(fid(X), Mcode)` and converts the mcode to CNFs. Each CNF is added under its
   * cid, and its fid-to-cid link is recorded. The variable `X` is reused as the output of the
   * mcode query.
   */
  private void load_fb_and_it_from_oms() { 
    com.kb.xsb.Variable X = new com.kb.xsb.Variable("X");
    com.kb.xsb.Variable P = new com.kb.xsb.Variable();
    com.kb.xsb.Variable[] vargs = { X };
    Structure struct = new Structure("fidFor", X, P);  // query arg
    FormulaBank fb = getFB();
    try {
      final Answers ans_arr = utils.getAnswers(struct, vargs);
      final int numAns = ans_arr.numAnswers();
      if ( numAns == 0 ) { 
        throw new Error("no answers for query " + struct);
      }
      else {
        
        for ( int i=0; i<numAns; i++ ) {
          // ad-hoc extract fid from ans
          Object fid = ans_arr.answer(i,0);
          Structure fwf   = new Structure("fid", fid);
          Structure mc_q  = new Structure("oms_get_mcode", fwf, X);
          List     mcode = utils.getList(mc_q, vargs);
          // The empty-list marker is compared by identity, so only the exact `EMPTY_LIST` object
          // counts as no mcode.
          if ( mcode == OMSUtils.EMPTY_LIST ) { 
            throw new Error("no mcode from query " + mc_q);
          }
          Object[] mcode_objs = mcode.toArray();
          Structure[] mcode_structs = new Structure[mcode_objs.length];
          // Each element of the mcode list must be a Structure, since the array copy is checked
          // against `Structure[]`.
          System.arraycopy(mcode_objs, 0, mcode_structs, 0, mcode_objs.length);
          OMSCNF[] cnfs = mctrans.toCNF(mcode_structs);
          if ( cnfs == null ) { throw new Error("failed to gen CNF from mc:\n" + mcode); }
          // Skolem functions are renamed per fid before the CNFs enter the bank, so the stored
          // formulas use the final names.
          uniquify_and_decl_pskfs(cnfs);
          for ( int j=0; j<cnfs.length; j++ ) { 
            fb.add(cnfs[j], cnfs[j].getCID()); 
            add_fid_cid(cnfs[j].getFID(), cnfs[j].getCID());
          }
          // Only a fid that converts to a single fact feeds the instance table. Multi-clause
          // results are never read as isa facts.
          if ( cnfs.length == 1 && cnfs[0].isFact() ) { 
            add_isa(cnfs[0].getFact()); 
          }
        }
      }
      // need to remove the function reps of ands, ors, lpars ...
      ConstSymbolTable cst = getCST();
      com.kb.util.Enum funcs = new com.kb.util.Enum(cst.functions());
      while ( funcs.more() ) {
        // A function that shares its name with a declared predicate is removed, whatever the arity
        // of either. The fixed list after the loop covers connective and syntax functors by name
        // and arity.
        ConstSymbol f = (Function)funcs.nextElement();
        if ( cst.getPred(f.name()) != null ) {
          cst.remove(f);
        }
      }
      cst.removeFunct("and", 2);
      cst.removeFunct("or", 2);
      cst.removeFunct("not", 1);
      cst.removeFunct("forall", 2);
      cst.removeFunct("exists", 2);
      cst.removeFunct("<=", 2);
      cst.removeFunct("=>", 2);
      cst.removeFunct("ivar", 1);
      cst.removeFunct("svar", 1);
      cst.removeFunct("qstr", 1);
      cst.removeFunct("_elist", 1);
      cst.removeFunct(",", 2);
      cst.removeFunct(";", 2);
    }
    catch ( com.kb.client_server.QueryFailed qf ) {
      qf.printStackTrace();
      throw new Error("Caught QueryFailed: " + qf);
    }
    print_forms(getFB());
  }

  /**
   * Renames every function with the `_kb_pskf` prefix in this fid's CNFs to `name_N`, using the
   * running `skf_cnt`. The renamed function is declared in the symbol table and substituted in all
   * of these CNFs. For example, `_kb_pskf1/2` with counter 5 becomes `_kb_pskf1_5/2`, and the
   * counter moves to 6. Two fids therefore never share a renamed Skolem function.
   */
  private void uniquify_and_decl_pskfs ( CNF[] cnfs ) {
    // find pskfs and uniquify them
    final Function[] allFuns = MiscLogic.collectFuns(cnfs);
    final ArrayList skfs_al = new ArrayList();
    for ( int i=0; i<allFuns.length; i++ ) {
      if ( allFuns[i].name().startsWith("_kb_pskf") ) { skfs_al.add(allFuns[i]); }
    }
    if ( skfs_al.isEmpty() ) { return; }
    final Function[] tryReps = new Function[skfs_al.size()];
    skfs_al.toArray(tryReps);
    final Function[] finReps = new Function[tryReps.length];
    for ( int i=0; i<tryReps.length; i++ ) {
      String newname = tryReps[i].name() + "_" + (skf_cnt++);
      finReps[i] = new Function(newname, tryReps[i].arity());
      getCST().replaceFunct(finReps[i]);
    }
    for ( int i=0; i<cnfs.length; i++ ) {
      cnfs[i].replaceExprs(tryReps, finReps);
    }
  }
  
  /**
   * Records that `fid(N)` yields the given cid. The first cid is stored alone. A different cid
   * (compared by first argument) turns the entry into a two-element array, newest first. An
   * existing array gets the new cid prepended. For example, cids 1, 2, 3 for `fid(7)` give
   * `cid(1)`, then `[cid(2), cid(1)]`, then `[cid(3), cid(2), cid(1)]`.
   */
  private void add_fid_cid( FunctionTerm fid, FunctionTerm cid ) {
    final Num n = (Num)fid.argAt(1);
    final Object old = f2c.get(n);
    if ( old == null ) { f2c.put(n, cid); }
    else if ( old instanceof FunctionTerm ) {
      if ( ! ((FunctionTerm)old).argAt(1).equals(cid.argAt(1)) ) {
        FunctionTerm[] vals = { cid, (FunctionTerm)old };
        f2c.put(n, vals);
      }
      // else leave as is
    }
    else if ( old instanceof FunctionTerm[] ) {
      FunctionTerm[] old_l = (FunctionTerm[])old;
      FunctionTerm[] vals = new FunctionTerm[old_l.length + 1];
      vals[0] = cid;
      System.arraycopy(old_l, 0, vals, 1, old_l.length);
      f2c.put(n, vals);
    }
    else { 
      throw new TransError("unrec val from f2c on " + n + ": " + old); 
    }
  }
  /**
   * A fact `p(a)` whose predicate is a type in the hierarchy records `a` as an instance of `p`. A
   * fact `isa(a, b)` or `isa1(a, b)` records `a` as an instance of `b`. Other facts are ignored.
   */
  private void add_isa( Literal lit ) {
    Term f = lit.functor();
    if ( ! (f instanceof Predicate) ) { return; }
    Predicate lpred = (Predicate)f;
    String ln = ((Predicate)f).name();
    if ( (lpred instanceof Type) && getTH().containsType((Type)lpred) ) {
      // type
      getIT().addIsa(lit.argAt(1), lpred, lit);
    }
    else if ( ln.equals("isa") || ln.equals("isa1") ) {
      // isa or isa1 fact
      getIT().addIsa(lit.argAt(1), lit.argAt(2), lit);
    }
  }
  /**
   * Walks arguments 1..length, replacing each `fid(N)` that has a single cid in place and
   * recursing into nested structures. A fid with several cids goes to `multi_cid_reps`. Its answer
   * then becomes the result, and the rest of this structure is not scanned. Fids with no entry
   * stay unchanged.
   */
  private boolean rep_fids( Struct struct, Formula form ) {
    boolean result = false;
    int sz = struct.length();
    for ( int i=1; i<=sz; i++ ) {
      Term arg = struct.argAt(i);
      if ( is_fid(arg) ) {
        final Term argv = ((FunctionTerm)arg).argAt(1);
        Object mapres = f2c.get(argv);
        if ( mapres instanceof FunctionTerm ) { 
          struct.replaceArgAt((FunctionTerm)mapres, i); 
          result = true;
        }
        if ( mapres instanceof FunctionTerm[] ) {
          result = multi_cid_reps(struct, i, form, (FunctionTerm[])mapres);
          break;
        }
      }
      else if ( arg instanceof Struct ) {
        boolean resp = rep_fids((Struct)arg, form);
        result = result || resp;
      }
    }
    return result;
  }
  /**
   * A formula with two or more fid terms cannot be split per cid, so it is deleted with a warning
   * and false is returned. Otherwise, one clone per extra cid is added, with the fid replaced by
   * that cid. The original takes the first cid: three cids give two new formulas plus the updated
   * original.
   */
  private boolean multi_cid_reps
    ( final Struct struct,
      final int      argi,
      final Formula f,
      final FunctionTerm[] newvs
      ) {
    // The Struct equality setting read here is restored afterwards, even if the check throws.
    final int save_uc = Struct.useContent();
    try {
      if ( multi_fid_use(f, false) ) {
        warn
          ( "multiple cid/1 associated with " + struct
            + " in " + f 
            + "\n   Discarding formula."
            );
        fbDel(f, "uses fid with multiple cid/1");
        return false;
      }
    }
    finally { Struct.setEqualitySetting(save_uc); }
    // need to create num(newvs.length - 1 ) versions
    final FunctionTerm fr = (FunctionTerm)struct.argAt(argi);
    // The clones are made before the original is changed, so each clone still contains the fid
    // term that is replaced.
    for ( int i=1; i<newvs.length; i++ ) { 
      Formula newform = (Formula)f.deepClone(); 
      newform.replaceExprs( new FunctionTerm[]{ fr }, new FunctionTerm[]{ newvs[i] } );
      fbAdd(newform, "fid resolving on multi cids");
    }
    struct.replaceArgAt(newvs[0], argi);
    return true;
  }
  /**
   * Called with false here, so two fid terms anywhere in the formula are enough to count as
   * multiple use.
   */
  private boolean multi_fid_use( Struct st, boolean use_so_far ) {
    int uses = fid_count(st) + ( use_so_far ? 1 : 0 );
    return uses >= 2;
  }
  /**
   * A fid term counts once, and its own arguments are not searched.
   */
  private int fid_count( Struct st ) {
    if ( is_fid(st) ) { return 1; }
    int count = 0;
    int sz = st.length();
    for ( int i=1; i<=sz; i++ ) {
      Term arg = st.argAt(i);
      if ( arg instanceof Struct ) {
        count += fid_count((Struct)arg);
      }
    }
    return count;
  }

  /**
   * Returns null when `def` is not declared, and otherwise the list of `def` facts, which may be
   * empty. Callers check both cases.
   */
  private LitList get_def_facts() {
    Predicate def = getCST().getPred("def");
    if ( def == null ) { return null; }
    LitList result = new LitList();
    FormulaEnum fe = getFB().formsWithCF(def);
    while ( fe.more() ) {
      Formula form = fe.nextFormula();
      if ( ! form.isFact() ) { continue; }
      result.addLiteral(form.getFact());
    }
    return result;
  }
  /**
   * Same contract as `get_def_facts`, for the `constraint` predicate.
   */
  private LitList get_constraint_facts() {
    Predicate c = getCST().getPred("constraint");
    if ( c == null ) { return null; }
    LitList result = new LitList();
    FormulaEnum fe = getFB().formsWithCF(c);
    while ( fe.more() ) {
      Formula form = fe.nextFormula();
      if ( ! form.isFact() ) { continue; }
      result.addLiteral(form.getFact());
    }
    return result;
  }
  /**
   * Only a function term whose functor is a Function named `fid` counts. `rid` and `cid` terms do
   * not.
   */
  private boolean is_fid ( Term term ) {
    if ( ! (term instanceof FunctionTerm) ) { return false; }
    Term f = ((FunctionTerm)term).functor();
    if ( ! (f instanceof Function) ) { return false; }
    return ((Function)f).name().equals("fid");
  }
  /**
   * Matches any functor named `schema`, at any depth, regardless of arity or symbol kind.
   */
  private boolean uses_schema( Struct struct ) {
    Term f = struct.functor();
    if ( (f instanceof Functor)
         && ((Functor)f).name().equals("schema")
         ) 
      return true;
    int sz = struct.length();
    for ( int i=1; i<=sz; i++ ) {
      Term arg = struct.argAt(i);
      if ( ! (arg instanceof Struct) ) { continue; }
      if ( uses_schema((Struct)arg) ) { return true; }
    }
    return false;
  }
   /**
    * A predicate is non-EDB by its class alone, as one of the generated or built-in predicate
    * kinds listed.
    */
   private boolean non_edb_tp( Predicate p ) {
     return ( ( (p instanceof ICPred) 
                || (p instanceof NegPred)
                || (p instanceof ConjPred)
                || (p instanceof DisjPred)
                || (p instanceof UnlessPred)
                || (p instanceof BuiltIn)
                || (p instanceof ExistsPred)
                || (p instanceof KBPiecesPred)
	        || (p instanceof KBWIPred)
                || (p instanceof SchemaPred)
                || (p instanceof TBasePred)
                || (p instanceof TablePred)
                ) ); 
   }
  
}

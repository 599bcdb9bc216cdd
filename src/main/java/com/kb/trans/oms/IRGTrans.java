/*
 * Translates logic formulas, and typed predicate, function and type declarations, into
 * intermediate rules and configuration facts for XSB. An expression run begins with setInput and
 * one of the transAs entry points. transAs copies the input CNFs, or builds a single query rule,
 * and passes the result through a fixed sequence of steps. Each step is a TransProc driven by
 * do_trans: the early ones rewrite the formula array new_forms, and from cnfTrans on they rewrite
 * and extend the rule list the_irs. Three parallel lists hold each generated rule, its type tag
 * and its rule id, while configs collects declarations, dependency facts and variable maps. Every
 * entry point clears this shared per-run state through initialize, so results must be read through
 * the getters before the next call.
 */
package com.kb.trans.oms;

import com.kb.logic.AnonVar;
import com.kb.logic.ArrayTerm;
import com.kb.logic.CNF;
import com.kb.logic.Conj;
import com.kb.logic.ConstSymbol;
import com.kb.logic.Constant;
import com.kb.logic.Expression;
import com.kb.logic.Formula;
import com.kb.logic.Function;
import com.kb.logic.FunctionTerm;
import com.kb.logic.Functor;
import com.kb.logic.Literal;
import com.kb.logic.PredSignature;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Type;
import com.kb.logic.TypeConstant;
import com.kb.logic.TypedFunction;
import com.kb.logic.TypedFunctor;
import com.kb.logic.TypedPredicate;
import com.kb.logic.Variable;
import com.kb.logic.util.LitList;
import com.kb.logic.util.Mode;
import com.kb.logic.util.NegStringGenerator;
import com.kb.logic.util.RuleList;
import com.kb.logic.util.TermList;
import com.kb.logic.util.VarList;
import com.kb.oms.OMSAPI;
import com.kb.oms.OMSRefs;
import com.kb.oms.OMSUtils;
import com.kb.trans.BuiltIn;
import com.kb.trans.BuiltInLit;
import com.kb.trans.BuiltInPred;
import com.kb.trans.ChoosingRule;
import com.kb.trans.ConjPred;
import com.kb.trans.DisjPred;
import com.kb.trans.DynamicLit;
import com.kb.trans.EDBPred;
import com.kb.trans.EDBRule;
import com.kb.trans.ENLit;
import com.kb.trans.ENPred;
import com.kb.trans.ExistsAggregLit;
import com.kb.trans.ExistsPred;
import com.kb.trans.ExistsRule;
import com.kb.trans.ICPred;
import com.kb.trans.ICRule;
import com.kb.trans.IfThenElseLit;
import com.kb.trans.KBArgRule;
import com.kb.trans.KBEDBPred;
import com.kb.trans.KBPiecesPred;
import com.kb.trans.KBPiecesRule;
import com.kb.trans.KBPropRule;
import com.kb.trans.KBRetRule;
import com.kb.trans.KBWIPred;
import com.kb.trans.KBWIRule;
import com.kb.trans.NegPred;
import com.kb.trans.NegRule;
import com.kb.trans.NoMappingException;
import com.kb.trans.NonLitException;
import com.kb.trans.RuleVersionException;
import com.kb.trans.SchemaPred;
import com.kb.trans.SigICPred;
import com.kb.trans.SkipTransException;
import com.kb.trans.TCont2Lit;
import com.kb.trans.TransError;
import com.kb.trans.TransPred;
import com.kb.trans.TransRule;
import com.kb.trans.TransType;
import com.kb.trans.TransUtils;
import com.kb.trans.proc.AIDTrans;
import com.kb.trans.proc.AssertedTrans;
import com.kb.trans.proc.CNF2Rules;
import com.kb.trans.proc.ConnTrans;
import com.kb.trans.proc.ContextTrans;
import com.kb.trans.proc.CostTrans;
import com.kb.trans.proc.ListTrans;
import com.kb.trans.proc.NegTrans;
import com.kb.trans.proc.SchemaTrans;
import com.kb.trans.proc.SeqVarTrans;
import com.kb.trans.proc.SingletonTrans;
import com.kb.trans.proc.SkolemTrans;
import com.kb.trans.proc.Temporal;
import com.kb.trans.proc.TransProc;
import com.kb.trans.util.AIDGenerator;
import com.kb.trans.util.AIDTranslet;
import com.kb.trans.util.AggregMetaPredUtils;
import com.kb.trans.util.CostUtils;
import com.kb.trans.util.ENPredGenerator;
import com.kb.trans.util.ExistsPredGenerator;
import com.kb.trans.util.FilterFloundering;
import com.kb.trans.util.ICPredGenerator;
import com.kb.trans.util.KBEDBPredGenerator;
import com.kb.trans.util.KBPiecesPredGen;
import com.kb.trans.util.KBWIPredGen;
import com.kb.trans.util.NegPredGenerator;
import com.kb.trans.util.PredCosts;
import com.kb.trans.util.PrefModes;
import com.kb.trans.util.PrefModes1;
import com.kb.trans.util.SchemaPredGenerator;
import com.kb.trans.util.SkolemUtils;
import com.kb.trans.util.TemporalUtils;
import com.kb.trans.util.TransMap;
import com.kb.trans.util.TransPredGenerator;
import com.kb.util.ArrayUtils;
import com.kb.xsb.Structure;

import java.util.ArrayList;
import java.util.ListIterator;

//:: translates and prepares intermediate representation for XSB

public class IRGTrans
{

  /**
   * Translation codes for transAs that decide which steps run: QTRANS skips schemaTrans, negTrans,
   * edbFormTrans, singletonTrans and gen_dep_facts, CTRANS skips singletonTrans, and only CTRANS
   * makes CNF2Rules generate IC rules and gets a variable map.
   */
  public final static int ATRANS = -10;  //:: assertion
  public final static int CTRANS = -11;  //:: constraint
  public final static int QTRANS = -12;  //:: query
  
  //:: flags to not generate IC rules for translations
  public final static int NO_MOD = 0;
  /**
   * Value for the_tmod: NO_IC makes cnfTrans drop the ICRule that CNF2Rules returns, while NO_MOD
   * keeps it. The three convenience entry points all pass NO_MOD, so NO_IC is reached only by
   * calling transAs directly.
   */
  public final static int NO_IC = 1;

  /**
   * Knowledge-base handle shared by utils, the predicate maps, the cost table and the OMS rule
   * filter; utils supplies fresh predicate names, rule ids and supertype checks.
   */
  private final OMSAPI oms;
  private final OMSUtils utils;

  //:: helper utils
  private final ConvertXSB cxsb = new ConvertXSB();
  /**
   * Rewriting steps, each built once in the constructor and reused for every run; that is why
   * every pass sets a step's input again before calling do_trans on it.
   */
  private final SchemaTrans schtrans;
  private final SeqVarTrans svartrans;
  private final SkolemTrans sktrans;
  private final ListTrans listtrans;
  private final CNF2Rules cnftrans;
  private final AIDTrans aidtrans;
  private final Temporal temtrans;
  private final ContextTrans ctxtrans;
  private final AssertedTrans asftrans;
  private final ConnTrans conntrans;
  private final NegTrans negtrans;
  private final SingletonTrans sintrans;
  private final CostTrans costtrans;  
  
  //:: generators/utils
  private final AggregMetaPredUtils the_ampt; 
  /**
   * Callbacks handed to the steps above. Most predicate generators mint a fresh name through utils
   * and declare the new predicate into configs, so generated predicates appear in the same output
   * as the rules that use them.
   */
  private final TemporalUtils the_tu;
  private final SchemaPredGenerator the_spg;
  private final ICPredGenerator the_ipg;
  private final TransPredGenerator the_cpg;
  private final NegPredGenerator the_npg;
  private final ENPredGenerator the_enpg;
  private final KBEDBPredGenerator the_kbeg;
  private final AIDGenerator the_fag;
  private final KBPiecesPredGen the_kbpg;
  private final KBWIPredGen the_kbwg;  
  private final ExistsPredGenerator the_epg;
  private final SkolemUtils the_su;
  private final OMSCostTable the_ctab;
  private final CostUtils the_cus;
  private final PrefModes the_pms;
  private final PredCosts the_pcs;
  
  //:: maps for trans
  private final TransMap the_imap;
  private final TransMap the_emap;
  private final TransMap the_tmap;
  private final TransMap the_cmap;
  private final TransMap the_amap;

  
  /**
   * Installed by the constructor through the static Literal.setNegStringGenerator. It returns enot
   * for every literal, so negated literals print with that operator; because the setting is
   * static, building any IRGTrans changes it for all literals.
   */
  private final NegStringGenerator xsb_nsg = new NegStringGenerator() {
    public final String gen(Literal lit) { return "enot"; }              
  };

  /**
   * Parallel lists filled by handle_so_facts: entry k of so_args is the original second argument
   * of a schema or axiom fact, and entry k of so_reps is the _kbso term put in its place;
   * repair_so_fact finds the second and puts back the first.
   */
  private final TermList so_args = new TermList();
  private final TermList so_reps = new TermList();

  /**
   * Scratch list reused by replace_skTerm for each CNF to hold that CNF's skTerm literals.
   */
  private final LitList sklits = new LitList();
    
  /**
   * Name buffer for ENPred names. Its first ensb_idx (6) characters are the _kben_ prefix;
   * gen_and_decl_en truncates back to that length before appending, so the prefix is reused
   * without being rebuilt.
   */
  private final StringBuffer ensb = new StringBuffer(50).append("_kben_");
  private final int ensb_idx = 6;

  /**
   * Aggregate and choosing predicates that the_ampt treats as meta-predicates, so that
   * add_dep_fact looks through them to their goal literal. isAMP also matches choose and choose2
   * by name, whatever their arity.
   */
  private final Predicate[] aggreg_preds = new Predicate[] { BuiltInPred.FINDALL_PRED, 
                                                             BuiltInPred.BAGOF_PRED, 
                                                             BuiltInPred.SETOF_PRED,
                                                             BuiltInPred.TFIND_PRED, 
                                                             BuiltInPred.TBAG_PRED, 
                                                             BuiltInPred.TSET_PRED, 
                                                             BuiltInPred.TIS_PRED,
                                                             new Predicate("choose", 3), 
                                                             new Predicate("choose2", 4) 
                                                             };    

  /**
   * Free variables of the single query rule, collected only in QTRANS runs and returned by
   * getQVars.
   */
  private final VarList the_qvars = new VarList(50);
  
  /**
   * the_irs, the_irtypes and the_rids are parallel: index i holds a rule, its type tag such as
   * irIRT or icIRT, and its rule id. Apart from the clears, only add_ir and rem_ir grow or shrink
   * them, and they do it together; the passes only replace entries in the_irs with set, which
   * keeps the indexes aligned.
   */
  private final RuleList the_irs = new RuleList(50);
  private final ArrayList the_irtypes = new ArrayList(50);
  private final TermList the_rids = new TermList(50);
  /**
   * Output rules other than IRs: functor declarations, argument and return type rules, dynamic
   * declarations, builtin marks, irf and erf properties, dep7 facts and vmap facts.
   */
  private final RuleList configs = new RuleList(50);
  
  /**
   * Failure recorded by transAs and returned by getThrown; initialize resets it to null.
   */
  private Throwable the_thrown;
  private CNF[] the_cnf;
  private Term the_ctx;  
  /**
   * the_iv is the implementation version returned by getImplVers, set only by trans_as_pred and
   * transFunction. the_fid is used as the AID of non-query literals and is appended inside holdsIn
   * facts.
   */
  private Term the_iv, the_fid;
  /**
   * XSB form of the_fid, built lazily by getStFID and dropped by initialize.
   */
  private Structure the_st_fid;
  /**
   * Working formulas of the current run; the early passes replace single entries in place, and
   * skolemTrans can swap the whole array.
   */
  private Formula[] new_forms;
  /**
   * Set only by transAs, so after transPredicate, transFunction or transType they still hold the
   * values of the last expression run.
   */
  private int the_tcode, the_tmod;

  /**
   * is_schema_fact compares a fact's functor against this name to choose the facts passed to
   * SchemaTrans.
   */
  private static final String schema_edb_name = "schema_EDB";
  
  /**
   * The order of the builder calls matters: the fields are final and later builders read earlier
   * ones directly, so a field read before it is assigned would be null. For example,
   * build_ctxtrans needs the_imap and the_cmap, build_temtrans needs the_tu, the_tmap, the_enpg,
   * the_kbeg, the_kbpg and the_kbwg, build_cnftrans needs the_ipg, and build_costtrans needs
   * the_ctab, the_pcs, the_pms and the_cus.
   */
  public IRGTrans(OMSAPI oms)
  {
     this.oms = oms;
     utils = new OMSUtils(oms);

     the_spg = build_spg();
     the_ipg = build_ipg();
     the_cpg = build_cpg();
     the_npg = build_npg();
     the_enpg = build_enpg();
     the_kbeg = build_kbeg();
     the_fag = build_fag();
     the_tu = build_tu();
     the_ampt = build_ampt();
     the_imap = build_imap();
     the_emap = build_emap();
     the_tmap = build_tmap();
     the_cmap = build_cmap();
     the_amap = build_amap();
     the_kbpg = build_kbpg();
     the_kbwg = build_kbwg();
     the_epg = build_epg();
     the_su = build_su();
     the_ctab = build_ctab();
     the_pcs = build_pcs();
     the_pms = build_pms();
     the_cus = build_cus();
     
     sktrans = build_sktrans();
     schtrans = build_schtrans();
     svartrans = build_svartrans();
     listtrans = build_listtrans();   
     cnftrans = build_cnftrans();
     aidtrans = build_aidtrans();
     temtrans = build_temtrans();
     ctxtrans = build_ctxtrans();
     conntrans = build_conntrans();
     negtrans = build_negtrans();
     sintrans = build_sintrans();
     asftrans = build_asftrans();
     costtrans = build_costtrans();

     //:: set neg string gen for xsb
     Literal.setNegStringGenerator(xsb_nsg);
  }

  //:: expression transers
  public final boolean transAs(int the_tcode, int the_tmod)
  {
     // initialize runs first, so the output of the previous run is discarded even if this one
     // fails.
     initialize();
     this.the_tcode = the_tcode;
     this.the_tmod = the_tmod;
     // Variable-arity equality for functions is switched on for the whole run, and the previous
     // value is restored in finally, so a thrown exception does not leave the global setting
     // changed.
     boolean the_voep = Function.setVarArityEquals(true);
     try {
        try {
           new_forms = new Formula[the_cnf.length];

           // Assertions and constraints work on deep clones of the input CNFs, so the caller's
           // array is not modified. A query instead becomes one rule built by make_conj_query,
           // whose free variables become the answer variables in the_qvars.
           if (the_tcode != QTRANS) {
              for (int i = 0; i < new_forms.length; i++) 
                 new_forms[i] = (CNF) the_cnf[i].deepClone();
           } else {
              new_forms = new Formula[] { make_conj_query() };
              new_forms[0].freeVars(the_qvars);
           }

           
           // Runs before every other pass, so the steps in between see only the _kbso placeholder
           // in the second argument of schema and axiom facts; repair_so_facts puts the original
           // terms back near the end.
           boolean has_so = handle_so_facts();

           // The order of the passes matters. Predicate replacement, skolem, sequence-variable,
           // list, schema and connective steps work on new_forms; cnfTrans turns the formulas into
           // rules in the_irs; every later step rewrites or extends those rules. gen_dep_facts
           // runs after costTrans, so the dependency facts reflect the final rule bodies.
           replace_preds();
           
           skolemTrans();
           seqVarTrans();           
           listTrans();
           if (the_tcode != QTRANS)
              schemaTrans();
           connTrans();
           cnfTrans();

           if (the_tcode != QTRANS) {
              negTrans();
              edbFormTrans();
           }
           
           evalFnTrans();
           aidTrans();
           temporalTrans();
           contextTrans();

           if (the_tcode != QTRANS && the_tcode != CTRANS)
              singletonTrans();

           costTrans();

           if (the_tcode != QTRANS)
              gen_dep_facts();

           if (has_so)
              repair_so_facts();           
           
           //:: generate variable maps for constraints
           if (the_tcode == CTRANS)
              gen_ic_vmap();
           
           return true;
        } catch (SkipTransException skipped) {
           //:: a skipped translation yields no rules
           the_irs.clear();
           the_irtypes.clear();
           the_rids.clear();
           configs.clear();
           return true;
        }
     }
     catch(Throwable thrown) {
       // Any other failure, including a transformer error rethrown by do_trans, is kept for
       // getThrown and reported as false. Rules already added before the failure are left in the
       // output lists.
       this.the_thrown = thrown;
       return false;
     }  
     finally {
       Function.setVarArityEquals(the_voep);
     }
  }
  
  //:: trans as assertion and modifies the KB (i.e.: asserts xsb calls etc.)
  public final boolean transAsAssertion() 
  {
     return transAs(ATRANS, NO_MOD);
  }

  //:: trans as a query: return the conjunction to answer,
  //:: return the set of variables to bind (freeVars)
  public final boolean transAsQuery()
  {
      return transAs(QTRANS, NO_MOD);   
  }

  //:: trans as a constraint
  public final boolean transAsConstraint()
  {
      return transAs(CTRANS, NO_MOD);
  }

  /**
   * Declares a typed predicate instead of translating formulas. tc is the array of type terms that
   * trans_as_pred checks for marker types.
   */
  public final boolean transPredicate(TypedPredicate tp, Term[] tc)
  {
     initialize();
     return trans_as_pred(tp, tc, false);
  }
  
  private boolean trans_as_pred(TypedPredicate tp, Term[] tc, boolean is_type)
  {
     // Marker types in tc select the shape: nonTemType removes the time arguments, nonCtxType
     // removes the context argument, idbType prevents EDB storage, bipType marks a builtin, and
     // bipType or evpType drops the AID argument.
     boolean has_time = !utils.hasSupertype(OMSRefs.nonTemType, tc);
     boolean has_ctx = !utils.hasSupertype(OMSRefs.nonCtxType, tc);
     boolean has_tith = utils.hasSupertype(OMSRefs.idbType, tc);
     boolean has_tpbi = utils.hasSupertype(OMSRefs.bipType, tc);
     boolean has_no_aid = has_tpbi || utils.hasSupertype(OMSRefs.evpType, tc);

     //:: generate impl vers of tp
     TransPred ipvp = gen_impl_vers(tp, has_time, has_ctx, has_no_aid);

     //:: declare tp and impl ver of tp
     decl_functor(ipvp, tp, 0, !has_tpbi, has_tpbi);
     
     //:: if EDB predicate
     EDBPred edbp = null;
     // Only predicates that are neither IDB nor AID-free get stored facts: an EDB predicate plus
     // an EDBRule that links it to the implementation version. When the predicate is timed, an
     // ENPred for end times is created first, because that rule reads from it.
     ENPred enp = null;
     if (!has_tith && !has_no_aid) {
        //:: generate and declare edbp and EDBRule
        if (has_time)
           enp = gen_and_decl_en(tp);

        edbp = gen_and_decl_edb(tp, has_time, ipvp, enp);
     }
     
     //:: now generate and add all the support facts for the tp
     if (is_type)
     {
        // For a type, isa1 is defined from the EDB predicate when one exists, or else from the
        // builtin test; an IDB type gets no isa1 rule here.
        if (edbp != null)
           gen_and_decl_isa1_rule(tp, edbp, enp, has_time);
        else if (has_tpbi)
           gen_and_decl_builtin_isa1_rule(tp);
     }
     
     the_iv = ipvp;
     return true;
  }

  /**
   * A function needs no implementation version: the typed function is both the declared functor
   * and the value of getImplVers. Lookup code 2 records its argument and return types, and it is
   * neither dynamic nor builtin.
   */
  public final boolean transFunction(TypedFunction tf, Term[] tc)
  {
     initialize();
     the_iv = tf;
     return decl_functor(tf, tf, 2, false, false);   
  }  

  public final boolean transType(TypeConstant tc, Term[] types)
  {
     initialize();
     //:: what we need to do is generate a predicate with 1 type and then call
     //:: trans_as_pred with this pred and set is_type to true to indicate that
     //:: we are dealing with a type definition...
     Type[] arg_types = new Type[] { OMSRefs.topType };
     // A type is handled as a unary predicate over topType, named after the type constant, and
     // translated with is_type set so that an isa1 rule is added for it.
     PredSignature sig = new PredSignature(arg_types);
     TypedPredicate tp = new TypedPredicate(tc.name(), sig);
     return trans_as_pred(tp, types, true);
  }

  public final Throwable getThrown()
  {
     return the_thrown;
  }

  //:: use set methods to set the input, then transAs...
  public final void setInput(CNF[] cnf, Term ctx, Term fid)
  {
     the_cnf = cnf;
     the_ctx = ctx;
     the_fid = fid;
  }

  //:: get methods for output
  public final TransRule[] getIRs()
  {
     // An empty result gives null, not an empty array, as in the other output getters.
     if (the_irs.isEmpty()) return null;
     TransRule[] out_rs = new TransRule[the_irs.size()];

     //:: assert
     {
       // Each element is checked before copying, and any that is not a TransRule is printed to
       // standard output.
       ListIterator iter = the_irs.listIterator();
       while(iter.hasNext()) {
         Object obj = iter.next();
         if (!(obj instanceof TransRule))
             System.out.println("Not TransRule: " + obj);          
       }
     }
     
     the_irs.toArray(out_rs);
     return out_rs;
  }  

  public final String[] getIRTypes()
  {
     if (the_irtypes.isEmpty()) return null;
     String[] the_its = new String[the_irtypes.size()];
     the_irtypes.toArray(the_its);
     return the_its;     
  }
  
  public final RIDFTerm[] getRIDs()
  {
     if (the_rids.isEmpty()) return null;
     RIDFTerm[] the_ris = new RIDFTerm[the_rids.size()];
     the_rids.toArray(the_ris);
     return the_ris;
  }  

  public final Rule[] getConfigs()
  {
     if (configs.isEmpty()) return null;
     return configs.toRuleArray();
  }

  public final Variable[] getQVars()
  {
     // Answer variables exist only when the last expression run was a query; in any other case
     // null is returned.
     if (the_tcode != QTRANS) return null;
     return the_qvars.toVarArray();
  }  

  public final Term getImplVers() { return the_iv; }

  public final Term getFID() { return the_fid; }  

  public final Structure getStFID()
  {
     // The conversion through ConvertXSB happens at most once per run; a null fid gives null and
     // nothing is cached.
     if (the_st_fid != null) return the_st_fid;

     if (the_fid == null) return null;

     the_st_fid = (Structure) cxsb.toXSB(the_fid);
     return the_st_fid;
  }

//:::::::::::::::::::::::::: gen and declare methods ::::::::::::::::::::::::::://  
  private void gen_and_decl_isa1_rule(Predicate tp, EDBPred edbp, ENPred enp, boolean has_time)
  {
     //:: generate impl ver for head pred: isa1(X, tp, A, S, E) :-
     //::   edbp(X, A, S1), (enp(A, E1) -> tcont2(S1, E1, S, E) ; tcont2(S1, now, S, E)).
     //or with no time:
     //:: isa1(X, tp, A, S, E) :-
     //::   edbp(X, A), tcont2(start, now, S, E).  

     Variable X = new Variable("X");
     Variable A = new Variable("A");
     Variable S = new Variable("S");
     Variable E = new Variable("E");

     Variable S1 = null, 
              E1 = null;

     Constant st = null, en = null;
     
     Term[] en_args = null;
     
     //:: now build the rule
     Term[] isa1_args = new Term[] { X, tp, A, S, E };
     // The head carries tp itself as its second argument, so the single isa1 predicate serves
     // every type, with one rule per type.
     Literal hd = new Literal(OMSRefs.isa1Pred, isa1_args);

     Literal edbl, enl;
     BuiltInLit bsbl;
     Term[] edb_args;
     if (has_time) {
        S1 = new Variable("S1");
        E1 = new Variable("E1");

        edb_args = new Term[] { X, A, S1 };
        edbl = new Literal(edbp, edb_args);  //:: edbp(X, A, S1)
        en_args = new Term[] { A, E1 };
        enl = new Literal(enp, en_args);   //:: enp(A, E1)
        TCont2Lit tc2 = new TCont2Lit(S1, E1, S, E); //:: tcont2(S1, E1, S, E)
        TCont2Lit or_case = new TCont2Lit(S1, Temporal.NOW, S, E); //:: tcont2(S1, now, S, E)   
        bsbl = new IfThenElseLit(enl, tc2, or_case); //:: (enp(A, E1) -> tcont2(S1, E1, S, E) ; tcont2(S1, now, S, E))

     } else {  //:: else has no time so equivalent to a timeless assertion
        st = Temporal.START;
        en = Temporal.NOW;
        edb_args = new Term[] { X, A };
        edbl = new Literal(edbp, edb_args);  //:: edbp(X, A)
        bsbl = new TCont2Lit(st, en, S, E); //:: tcont2(start, now, S, E)
     }
     
     final LitList bsl = new LitList();
     bsl.addLiteral(edbl);
     bsl.addLiteral(bsbl);
     
     final TransRule isa1r = new TransRule(hd, bsl);
     
     // add_ir gives the rule a fresh id, and the dep facts below use it to point back to this
     // rule. The irf config links tp to the rule. en_args is non-null only in the timed branch, so
     // only timed types get the enp dependency.
     final Term isa1rid = add_ir(isa1r, "isa1IRT");
     
     //:: add to kbprop
     final Rule ircf = new Rule(new Literal(OMSRefs.irfPred, tp, isa1r));
     configs.addRule(ircf);
     
     
     //::::: now add the needed dep facts
      
      //:: dep fact for head and edbp 
     add_dep_fact(OMSRefs.isa1Pred, isa1_args, edbp, edb_args, true, 0, isa1rid);   

     //:: dep fact for head and enp  
     if (en_args != null)
       add_dep_fact(OMSRefs.isa1Pred, isa1_args, enp, en_args, true, 0, isa1rid);
  }

  /**
   * A builtin type has no stored facts, so membership is tested by calling tp(X) and
   * min_builtin(X, tp), and the answer holds from start to now.
   */
  private void gen_and_decl_builtin_isa1_rule(Predicate tp)
  {
     //:: isa1(X, tp, A, S, E) :-
     //::   tp(X), min_builtin(X, tp), tcont2(start, now, S, E).  

     final Variable X = new Variable("X");
     final Variable A = new Variable("A");
     final Variable S = new Variable("S");
     final Variable E = new Variable("E");

     final Term[] isa1_args = new Term[] { X, tp, A, S, E };
     final Literal isa1l = new Literal(OMSRefs.isa1Pred, isa1_args);

     final Literal tpl = new Literal(tp, X); //:: tp(X)
     final Literal mbl = new Literal(OMSRefs.minBuiltinPred, X, tp); //:: min_builtin(X,tp)

     final TCont2Lit tc2l = new TCont2Lit(Temporal.START, Temporal.NOW, S, E);
     
     //:: make the antes
     final LitList bsl = new LitList();
     bsl.addLiteral(tpl);
     bsl.addLiteral(mbl);
     bsl.addLiteral(tc2l);
     
     final TransRule isa1r = new TransRule(isa1l, bsl);  
     // Only the tp(X) body literal gets a dep fact here; min_builtin and tcont2 get none.
     final Term isa1rid = add_ir(isa1r, "isa1IRT");  

     //:: add to kbprop
     final Rule ircf = new Rule(new Literal(OMSRefs.irfPred, tp, isa1r));
     configs.addRule(ircf);     
     
     //::::: now add the needed dep facts
      
      //:: dep fact for head and tpl 
     add_dep_fact(OMSRefs.isa1Pred, isa1_args, tp, new Term[] { X }, true, 0, isa1rid);   
  }

  /**
   * The name is _kben_ followed by the predicate name; for an EDBPred the last four characters are
   * dropped first, so a ten-character name keeps its first six. The ENPred is declared with lookup
   * 1 (EDB) against tp, and as dynamic.
   */
  private ENPred gen_and_decl_en(Predicate tp)
  {
     ensb.setLength(ensb_idx);
     final String tpnm = tp.name();    
     if (tp instanceof EDBPred)
        ensb.append(tpnm.substring(0, tpnm.length() - 4));
     else
       ensb.append(tpnm);
     
     final ENPred enp = new ENPred(ensb.toString());
     decl_functor(enp, tp, 1, true, false);
     return enp;
  }

  private EDBPred gen_and_decl_edb(Predicate tp, boolean has_time, TransPred ipvp, ENPred enp)
  {
     // makeEDBPred builds the stored-fact predicate, with a start-time slot only when has_time is
     // true. It is declared as EDB and dynamic, then linked to the implementation version by an
     // EDBRule.
     final EDBPred edb_pred = OMSPredMap.makeEDBPred(tp, has_time);
     decl_functor(edb_pred, tp, 1, true, false);
     
     gen_and_decl_EDBRule(ipvp, edb_pred, enp, tp);     
     
     return edb_pred;
  }

  private ExistsPred gen_and_decl_ex(int arity)
  {
     // Fresh _kbex name of the requested arity, mapped to SK by lookup 3 and declared dynamic.
     // Unlike the IC, negation and connective predicates, it is declared without the extra time
     // and context arguments.
     final ExistsPred ep = new ExistsPred(utils.getNewPred("_kbex", arity), arity);
     decl_functor(ep, null, 3, true, false);
     return ep;
  }

  /**
   * Builds impl(...) :- edb(...) followed by an optional time test and an optional inCtx(A, C, _)
   * literal, where both atoms share the AID variable A and one fresh variable per ordinary
   * argument. Traced for a 2-ary tp with time and context (AID 3, start 4, end 5, CTX 6) and an
   * edb arity of 4: the rule is impl(X1, X2, A, S, E, C) :- edb(X1, X2, A, S1), then the test on
   * enp, then inCtx.
   */
  private void gen_and_decl_EDBRule(TransPred ipvp, EDBPred edb_pred, ENPred enp, Predicate tp)
  {
     //:: impl ver is of form pred(T1 ... AID, STIME, ETIME, CTX)
     //:: edb pred is of form pred(T1 ... AID[, STIME])  

     //:: find the AID, stime, etime and ctx positions
     final int aid_p = ipvp.getPos("AID"),
               sti_p = ipvp.getPos("t st"),
               eti_p = ipvp.getPos("t en"),
               ver_p = ipvp.getPos("CTX");

     // Positions are 1-based tags set by gen_impl_vers, and -1 means absent. Without an AID
     // position the rule cannot join the two atoms, so this is a TransError.
     if (aid_p == -1) throw new TransError("Should have had an AID arg: " + ipvp.tpDesc());

     final Variable A = new Variable("A"),
                    C = ver_p != -1 ? new Variable("C") : null;
     Variable S = null, E = null, S1 = null, E1 = null;

     final AnonVar O = new AnonVar();                          

     if (sti_p != -1) {
       S = new Variable("S"); //:: start   
       E = new Variable("E"); //:: end
       S1 = new Variable("S1");
       E1 = new Variable("E1");
     }
       
     int ip_ts = ipvp.arity(), edb_ts = edb_pred.arity();
     final Variable[] ip_vars = new Variable[ip_ts], edb_vars = new Variable[edb_ts];

     // Array slots are the position minus one. The edb atom reuses the AID and start positions of
     // the implementation version, so the EDB predicate must keep its ordinary arguments, AID and
     // start time in those same leading positions.
     ip_vars[aid_p - 1] = A;
     edb_vars[aid_p - 1] = A;

     if (sti_p != -1) {
       ip_vars[sti_p - 1] = S;
       ip_vars[eti_p - 1] = E;
       edb_vars[sti_p - 1] = S1;
     }

     if (ver_p != -1)
        ip_vars[ver_p - 1] = C;

     //::: fill up the rest with new vars
     int idx = 1;
     // Each slot still empty after the tagged ones, that is each ordinary argument, gets a fresh
     // variable X1, X2 and so on, shared by both atoms at the same index.
     for (int i = 0; i < ip_vars.length; i++) {
         if (ip_vars[i] == null) { 
            final Variable tmp = new Variable("X" + idx++);
            ip_vars[i] = tmp;
            edb_vars[i] = tmp;
         }
     }

     final Literal ip_atom = new Literal(ipvp, ip_vars);
     final Literal edb_atom = new Literal(edb_pred, edb_vars);

     final TransRule edbr = new EDBRule(ip_atom, edb_atom);

     //:: add in the positive time and context literals...
     if (eti_p != -1) {
        // The end-time test requires an ENPred. trans_as_pred creates one whenever has_time is
        // true, and the same flag decides whether gen_impl_vers added the end position.
        if (enp == null) throw new TransError("was not given an ENPred: " + tp);

        final ENLit pos_interval = new ENLit(enp, A, E1);
        final TCont2Lit tc2 = new TCont2Lit(S1, E1, S, E); 
        final TCont2Lit or_case = new TCont2Lit(S1, Temporal.NOW, S, E);
        final IfThenElseLit l = new IfThenElseLit(pos_interval, tc2, or_case);
        
        edbr.addAnte(l, "pos inters");                 
     }

     if (ver_p != -1) {
        // The context is not stored with the fact: it is looked up through inCtx from the AID, and
        // the third argument is left anonymous.
        edbr.addAnte(new Literal(OMSRefs.inCtxPred, A, C, O), "inctx");
     }

     final Term edbrid = add_ir(edbr, "edbIRT");

     //:: add to kbprop
     final Rule ircf = new Rule(new Literal(OMSRefs.erfPred, tp, edbr));
     configs.addRule(ircf);
     
     //:: now add the dep facts
     add_dep_fact(ipvp, ip_vars, edb_pred, edb_vars, true, 0, edbrid);
     if (enp != null)
          add_dep_fact(ipvp, ip_vars, enp, new Variable[] { A, E1 }, true, 0, edbrid);
  }

 /**
  * A query becomes a false head over every CNF's conclusions followed by every CNF's negated
  * antecedents. For example, a CNF with conclusion p and antecedent r, plus a CNF with conclusion
  * q, gives false :- p, q, not r. The literals are deep-cloned, and variables are standardized
  * afterwards.
  */
 private TransRule make_conj_query()
 {
    //:: make a false hd and the conjunction of all the conclusions as the ante
    final LitList l = new LitList();
    
    //:: first add in all the pos conc literals
    for (int i = 0; i < the_cnf.length; i++) {
         int cs = the_cnf[i].concSize();
         for (int j = 1; j <= cs; j++)
            l.addLiteral((Literal) the_cnf[i].concAt(j).deepClone());
    }

    //:: now add in all the neg antes
    for (int i = 0; i < the_cnf.length; i++) {
         int as = the_cnf[i].anteSize();
         for (int j = 1; j <= as; j++)
            l.addLiteral(((Literal) the_cnf[i].anteAt(j).deepClone()).makeNeg());
    }

    final TransRule tr = new TransRule(Literal.FALSE_LITERAL, l);

    tr.standardizeVars();

    return tr;       
 }

  //:: the following methods bring the input formulas into a state suitable
  //:: to generate the output rules.  Order of calling is important.

  private void replace_preds()
  {
     // In an assertion, a fact whose top predicate has an edb mapping is switched to that edb
     // predicate. Everything else, including rules, constraints and queries, has each predicate
     // functor at any depth swapped for its implementation version.
     for (int i = 0; i < new_forms.length; i++) {
         //:: can have a fact pred be the same as an edb pred
         if (the_tcode == ATRANS && new_forms[i].isFact() && 
             the_emap.get(new_forms[i].getFact().functor()) != null)
           rep_edb_preds(new_forms[i].getFact());
         else 
           rep_preds_aux(new_forms[i]);
     }
  }

  /**
   * Recurses through every Struct argument, so nested literals, such as goals inside aggregates,
   * are mapped too. Non-predicate functors, and predicates that are unmapped or map to themselves,
   * are left unchanged.
   */
  private void rep_preds_aux(Struct str)
  {
     Term pred = str.functor();
     if (pred instanceof Predicate) {
        Predicate ip = (Predicate) the_imap.get(pred);
        if (ip != null && ip != pred)
          str.setFunctor(ip);
     }

     //:: iterate through all args
     int siz = str.length();
     for (int i = 1; i <= siz; i++) {
         Term arg = str.argAt(i);
         if (arg instanceof Struct) 
           rep_preds_aux((Struct) arg);
     }
  }

  /**
   * When the literal itself has no edb mapping, its Literal arguments are tried instead,
   * recursively; the descent stops at the first level that maps.
   */
  private void rep_edb_preds(Literal lit)
  {
     final Predicate pred = lit.pred();
     final Predicate ip = (Predicate) the_emap.get(pred);
     if (ip != null)
       lit.setFunctor(ip);
     else  //:: else may have edb preds as args
       handle_edb_fact_args(lit);
  }

  private void handle_edb_fact_args(Literal lit)
  {
     int siz = lit.length();
     for (int i = 1; i <= siz; i++) {
         Term arg = lit.argAt(i);
         if (arg instanceof Literal) 
           rep_edb_preds((Literal) arg);
     }
  }

  /**
   * SkolemTrans runs only when replace_skTerm removed at least one skTerm literal. Its output
   * replaces new_forms as a whole, and its existential rule becomes the first IR of the run,
   * because no earlier step adds rules.
   */
  private void skolemTrans() throws Throwable
  {
     if (!replace_skTerm())
          return;

     sktrans.setInputFormulas(new_forms);
     if (!do_trans(sktrans)) return;
     final CNF[] nconjs = sktrans.getReplacingFormulas();
     final ExistsRule er = sktrans.getExistentialRule();     

     new_forms = nconjs;
     add_ir(er, "skIRT");
  }  

  /**
   * In each CNF, every skTerm(F, T) literal is removed and every occurrence of F in that CNF is
   * replaced by T. For example, a CNF holding p(F) and skTerm(F, g(X)) ends up holding p(g(X)).
   * Formulas that are not CNFs are skipped. Returns whether any skTerm literal was found.
   */
  private boolean replace_skTerm()
  {
     boolean has_skf = false;
     for (int k = 0; k < new_forms.length; k++) {
          
       if (!(new_forms[k] instanceof CNF))
         continue;

       final CNF conj = (CNF) new_forms[k];

          sklits.clear();
          int nargs = conj.length();
          for (int i = 1; i <= nargs; i++) {
              final Literal lit = (Literal) conj.argAt(i);              
              final Term funtr = lit.functor();
              if (!(funtr instanceof Predicate))
                 continue;

              final Predicate pred = (Predicate) funtr;                    
              if (pred.name().equals("skTerm"))
                 sklits.add(lit);
          }

          int ns = sklits.size();
          if (ns == 0)
              continue;

          has_skf = true;
       
          // Removal matches literals by content; the previous equality setting is restored in
          // finally, even if a removal throws.
          int ton = Struct.useContent();
          try { 
             //::: remove skTerm's
             for (int m = 0; m < ns; m++)
                 conj.removeArg(sklits.literalAt(m));                        
          } finally { Struct.setEqualitySetting(ton); }

          //:: now the replacement terms for replaceExpressions method
          final Expression[] orig_terms = new Expression[ns];
          final Expression[] replace_terms = new Expression[ns];
          for (int m = 0; m < ns; m++) {
              final Struct lit = sklits.literalAt(m);
              orig_terms[m] = (Expression) lit.argAt(1);
              replace_terms[m] = (Expression) lit.argAt(2);
          }

          //:: now find all occurences of skolem function terms in cnf and replace them
          //:: with the actual terms of the skolem function
          conj.replaceExprs(orig_terms, replace_terms);
       }

     return has_skf;
  }

  /**
   * Each formula is rewritten in place (input cloning is off) and is swapped only when a different
   * object comes back. The same is then done for rules already in the_irs, which at this point can
   * only be the skolem existential rule.
   */
  private void seqVarTrans() throws Throwable
  {
      //:: set clone input false...
      svartrans.setCloneInput(false);

      Formula form;
      for (int i = 0; i < new_forms.length; i++) {          
          svartrans.setInput(new_forms[i]);

          //:: now do the replacing trans
          do_trans(svartrans);
          form = svartrans.getResult();

          //:: replace if necessary
          if (form != null)
            if (form != new_forms[i])
              new_forms[i] = form;
      }

      //:::: now do all the IRs
      int irs_siz = the_irs.size();
      for (int i = 0; i < irs_siz; i++) {
          final Rule r = the_irs.ruleAt(i);
          svartrans.setInput(r);

          //:: now do the replacing trans
          do_trans(svartrans);
          Rule r1 = (Rule) svartrans.getResult();

          //:: replace if necessary
          if (r1 != null)
            if (r1 != r)
              the_irs.set(i, r1);
          
      }      
  }

  /**
   * Same two-stage pattern as seqVarTrans, using the list transformer configured for the listof
   * function: formulas first, then the rules present so far.
   */
  private void listTrans() throws Throwable
  {
      //:: set clone input false...
      listtrans.setCloneInput(false);

      Formula form;
      for (int i = 0; i < new_forms.length; i++) {          
          listtrans.setInput(new_forms[i]);

          //:: now do the replacing trans
          do_trans(listtrans);
          form = listtrans.getResult();

          //:: replace if necessary
          if (form != null)
            if (form != new_forms[i])
              new_forms[i] = form;
      }

      //:::: now do all the IRs
      int irs_siz = the_irs.size();
      for (int i = 0; i < irs_siz; i++) {
          final Rule r = the_irs.ruleAt(i);
          listtrans.setInput(r);

          //:: now do the replacing trans
          do_trans(listtrans);
          Rule r1 = (Rule) listtrans.getResult();

          //:: replace if necessary
          if (r1 != null)
            if (r1 != r)
              the_irs.set(i, r1);
          
      }  
  }

  /**
   * Only facts whose functor equals schema_edb_name are passed on; a schema rule is added as scIRT
   * whenever the transformer reports a new literal.
   */
  private void schemaTrans() throws Throwable
  {
      //:: set clone input false...
      schtrans.setCloneInput(false);

      for (int i = 0; i < new_forms.length; i++) {
          if (!is_schema_fact(new_forms[i])) continue;
          schtrans.setLit(new_forms[i].getFact());
          do_trans(schtrans);

          if (schtrans.getNewLit() != null)
               add_ir(schtrans.getSchemaRule(), "scIRT");
      }
  }  

  /**
   * Turns each formula into rules. A formula that is not a CNF, such as the query rule, is added
   * as irIRT, deep-cloned first when it is already a TransRule. For a CNF, a constraint run keeps
   * only the IC rule; a query must yield exactly one rule version or a RuleVersionException is
   * thrown; an assertion adds every version.
   */
  private void cnfTrans() throws Throwable
  {           
      //:: generate the actual rules from the formulas
      for (int i = 0; i < new_forms.length; i++) {
          if (!(new_forms[i] instanceof CNF))
          {
             //:: add it as is
             TransRule tr = null;
             if (new_forms[i] instanceof TransRule)
               tr = (TransRule) new_forms[i].deepClone();
             else
               tr = new TransRule((Rule) new_forms[i]);
             
             add_ir(tr, "irIRT");
             continue;
          }
          
          cnftrans.setInputCNF((CNF) new_forms[i]);

          //:: IC generation only for constraints
          if (the_tcode == CTRANS)
             cnftrans.generateIC(true);
          else
             cnftrans.generateIC(false);

          do_trans(cnftrans);          

          //:: skip the ICRule when NO_IC is set
          if (the_tmod != NO_IC) {
             ICRule icr = cnftrans.getICRule();
             if (icr != null) 
               add_ir(icr, "icIRT");
          }

          if (the_tcode == CTRANS)
              continue;

          //:: now for regular version
          TransRule[] regv = cnftrans.getRules();

          if (the_tcode == QTRANS)
            if (regv == null || regv.length != 1)
              throw new RuleVersionException("CNF did not generate exactly one rule versions.",
                                                    (CNF) new_forms[i], regv);
          //:: add in the rule versions
          if (regv != null) 
            add_ir(regv, "irIRT");
      }  
  }   

  /**
   * A SkipTransException for a single rule is ignored, the transformer's result is still read, and
   * the loop goes on with the remaining rules.
   */
  private void aidTrans() throws Throwable
  {
      //:: do all the IRs 
      int irs_siz = the_irs.size();
      for (int i = 0; i < irs_siz; i++) {
          final Rule r = the_irs.ruleAt(i);
          aidtrans.setInput(r, false);
          
          try { do_trans(aidtrans); } 
          catch (SkipTransException ste) {}

          final TransRule tr = aidtrans.getResult();

          //:: replace if necessary
          if (tr != r)
              the_irs.set(i, tr);
      }
  }

  /**
   * Queries keep their variables. Extra rules from getResult2 are appended beyond irs_siz, so this
   * loop does not revisit them, but the context, singleton and cost passes later do.
   */
  private void temporalTrans() throws Throwable
  {           
      //:: set clone input false...
      temtrans.setCloneInput(false);
     
      //:: do all the IRs 
      int irs_siz = the_irs.size();
      for (int i = 0; i < irs_siz; i++) {
          final Rule r = the_irs.ruleAt(i);

          temtrans.setInput(r);
          
          if (the_tcode == IRGTrans.QTRANS) 
             temtrans.keepVars(true);
          else
             temtrans.keepVars(false);

          do_trans(temtrans);

          final TransRule tr = temtrans.getResult();

          if (tr == null) continue;

          //:: replace if necessary
          if (tr != r)
             the_irs.set(i, tr);

          final TransRule[] tr2 = temtrans.getResult2();
          if (tr2 != null)
              add_ir(tr2, "irIRT");

      }
  }

  private void evalFnTrans() throws Throwable
  {
     //:: does nothing yet
  }

  /**
   * The context given to setInput is applied to every IR, including rules that temporalTrans
   * appended.
   */
  private void contextTrans() throws Throwable
  {
      //:: set clone input false...
      ctxtrans.setCloneInput(false);
     
      //:: set the ctx up
      ctxtrans.setInputCtx(the_ctx);

      //::do all the IRs 
      int irs_siz = the_irs.size();
      for (int i = 0; i < irs_siz; i++) {
        final Rule r = the_irs.ruleAt(i);
        ctxtrans.setInputRule(r);
        do_trans(ctxtrans);

        final TransRule tr = ctxtrans.getResult();

        //:: replace if necessary
        if (tr != null)
          if (tr != r)
             the_irs.set(i, tr);
      }  
  }

  /**
   * Reorders rule bodies of 2 to max_rs antecedents through CostTrans. The loop walks backwards
   * because a reordered rule is removed with rem_ir and its new versions are appended at the end:
   * lower indexes do not shift, and appended rules are never visited. The replacements keep the
   * old type tag but get new rule ids from add_ir.
   */
  private void costTrans() throws Throwable
  {        
      // Costs cached during the previous run are dropped before costing starts.
      the_ctab.clearCache();
      final int max_rs = 4;
  
      for (int i = the_irs.size() - 1; i >= 0; i--) {
          final Rule r = the_irs.ruleAt(i);
          if (r.isFact()) continue;

          if (r.anteSize() == 1) continue;           
          if (the_cus.noReordering(r)) continue;          
          if (r.anteSize() > max_rs) continue; 
          
          // Directives are costed as queries, rules whose head functor also appears in their body
          // as one-rule recursive groups, and all other rules as non-recursive.
          if (r.isDirective())
             costtrans.setQuery(r);
          else if (imm_rec(r))
             costtrans.setRecursive(new Rule[][] { new Rule[] { r } });                  
          else
             costtrans.setNonRecursive(r);

          do_trans(costtrans);
          TransRule[] nrs = costtrans.getNewRules();

          if (nrs == null) continue;

          String ir_type = rem_ir(i);
          for (int j = 0; j < nrs.length; j++)
              add_ir(nrs[j], ir_type);
      }
  }
  
  /**
   * Rewrites the connectives inside each formula. A null result leaves the formula unchanged and
   * skips collecting rules; otherwise the formula is replaced and the helper rules for
   * sub-connectives are added as connIRT.
   */
  private void connTrans() throws Throwable
  {      
      //:: set clone input false
      conntrans.setCloneInput(false);

      Formula form;
      for (int i = 0; i < new_forms.length; i++) {          
          conntrans.setInput(new_forms[i]);

          do_trans(conntrans);
          if ((form = conntrans.getNewFormula()) == null) continue;

          //:: replace if necessary
          if (form != new_forms[i])
            new_forms[i] = form;

          //:: add generated rules as necessary
          final TransRule[] ntrs = conntrans.getNewRules();
          if (ntrs != null)
             add_ir(ntrs, "connIRT");
      }        
  }

  /**
   * Runs over the rules present on entry; helper NegRules for negated parts are appended as ngIRT
   * and are not processed by this loop. Queries never reach this pass.
   */
  private void negTrans() throws Throwable
  {      
      //:: set clone input false
      negtrans.setCloneInput(false);
     
      //:: do all the IRs 
      int irs_siz = the_irs.size();
      for (int i = 0; i < irs_siz; i++) {
          final Rule r = the_irs.ruleAt(i);
          negtrans.setInputRule(r);
          
          do_trans(negtrans);

          final TransRule r1 = negtrans.getNewRule();

          if (r1 == null) continue;

          //:: replace if necessary
          if (r1 != r)
             the_irs.set(i, r1);

          //:: add the new rules as necessary
          final NegRule[] ntrs = negtrans.getNegRules();
          if (ntrs != null)
             add_ir(ntrs, "ngIRT");
      }      
  }

  /**
   * Used only for assertions; a rule is replaced when the transformer returns a different object.
   */
  private void singletonTrans() throws Throwable
  {
      final int irss = the_irs.size();

      for (int i = 0; i < irss; i++) {
          final Rule r = the_irs.ruleAt(i);
          
          sintrans.setInput(r);
          do_trans(sintrans);
          
          final TransRule tr = sintrans.getResult();

          if (tr == null || tr == r) continue;
           
          the_irs.set(i, tr);          
      }
  }  

  /**
   * A rule for which AssertedTrans reports no mapping or a non-literal keeps its current form: the
   * stack trace is printed and the loop continues with the next rule.
   */
  private void edbFormTrans() throws Throwable
  {
      int irs_siz = the_irs.size();
      for (int i = 0; i < irs_siz; i++) {
          final Rule r = the_irs.ruleAt(i);
          asftrans.setInput(r);

          try { do_trans(asftrans); } 
          
          catch (NoMappingException e) { e.printStackTrace(); continue; }
          catch (NonLitException e) { e.printStackTrace(); continue; }

          final TransRule tr = asftrans.getResult();

          if (tr == null || tr == r) continue;           
          //:: replace if necessary
          the_irs.set(i, tr);
      }
   }  

  /**
   * For each fact named schema or axiom, the second argument is replaced by _kbso<i>(V...) over
   * the free variables of the first argument, where i is the formula's index. For example,
   * schema(p(X, Y), B) at index 2 becomes schema(p(X, Y), _kbso2(X, Y)), and B is saved in
   * so_args. Returns whether any replacement happened.
   */
  private boolean handle_so_facts()    
  {
     boolean has_so = false;
     for (int i = 0; i < new_forms.length; i++) {
         if (!new_forms[i].isFact()) continue;
         final Struct fact = new_forms[i].getFact();
         Term pred = fact.functor();

         if (!(pred instanceof Predicate)) continue;
         String nm = ((Predicate) pred).name();
         if (!(nm.equals("schema") || nm.equals("axiom"))) continue;

         //:: get the variables
         Variable[] vars = fact.argAt(1).freeVars();

         //:: make a name for the function term rep
         Function fun = new Function("_kbso" + i, vars.length);
         FunctionTerm fr = new FunctionTerm(fun, vars);

         so_args.add(fact.argAt(2));
         so_reps.add(fr);

         //:: replace the arg
         fact.replaceArgAt(fr, 2);

         has_so = true;
     }

     return has_so;     
  }

  /**
   * Only fact rules are repaired, and only their top-level arguments, which repair_so_fact looks
   * up by content in so_reps.
   */
  private void repair_so_facts()
  {
     //:: get all the fact rules
     int rs = the_irs.size();
     for (int i = 0; i < rs; i++) { 
          if (the_irs.ruleAt(i).isFact())
              repair_so_fact(the_irs.ruleAt(i).getFact());       
     }
  }

  private void repair_so_fact(Literal lit)
  {
      int ls = lit.length();
      for (int i = 1; i <= ls; i++) {           
          final Term arg = lit.arg(i);
          int rid = -1;
          // Content equality is needed to find a matching _kbso term that is not the same object;
          // the previous equality setting is restored in finally.
          int istc = Struct.useContent();
          try { rid = so_reps.indexOf(arg); } 
          finally {
             Struct.setEqualitySetting(istc);
          }
          if (rid != -1) 
             lit.replaceArgAt(so_args.termAt(rid), i);
      }           
  }  

  private CNF2Rules build_cnftrans()
  {
     // Rules from CNF2Rules pass through two filters, one for floundering and one OMS filter that
     // receives this translator; IC predicates come from the_ipg.
     CNF2Rules cnft = new CNF2Rules(the_ipg);
     cnft.addFilter(new FilterFloundering());
     cnft.addFilter(new FilterOMSRules(oms, this));
     return cnft;
  }

  private SchemaTrans build_schtrans() 
  {
     return new SchemaTrans(the_spg);
  }
  
  private SkolemTrans build_sktrans()
  {      
      return new SkolemTrans(the_epg, the_su);  
  }

  private SeqVarTrans build_svartrans()
  {
      return new SeqVarTrans(new Function[] { OMSRefs.listofFun });  
  }

  private ListTrans build_listtrans()
  {
      return new ListTrans(new Function[] { OMSRefs.listofFun }, true, null, null);
  }

  private ConnTrans build_conntrans()
  {
     return new ConnTrans(the_cpg);
  }

  private NegTrans build_negtrans()
  {
     return new NegTrans(the_npg);
  }

  private Temporal build_temtrans()
  {
      // The temporal step also uses the KB-EDB, pieces and WI generators, skips HSD and assumes
      // non-stratified programs, as set here.
      final Temporal temp = new Temporal(the_tu, the_tmap, the_enpg);
      temp.setKBEG(the_kbeg);
      temp.skipHSD(true);
      temp.assumeNonstrat(true);
      temp.setKBPG(the_kbpg);
      temp.setKBWG(the_kbwg);
      return temp;
  }

  private ContextTrans build_ctxtrans()
  {
    //:: get the impl versions of incontext and gtecontext
    Predicate iic = (Predicate) the_imap.get(OMSRefs.inCtxPred);
    Predicate igc = (Predicate) the_imap.get(OMSRefs.gteCtxPred);

    // Missing implementation versions of inCtx or gteCtx throw an Error during construction, so no
    // IRGTrans exists without them.
    if (iic == null)
       throw new Error("failed to get impl ver for " + OMSRefs.inCtxPred);

    if (igc == null)
       throw new Error("failed to get impl ver for " + OMSRefs.gteCtxPred);

    return new ContextTrans(the_cmap, iic, igc);
  }

  private SingletonTrans build_sintrans()
  {
    SingletonTrans st = new SingletonTrans();
    st.setGrounding(0);
    st.useSameAnonVar(true);
    st.setCloneInput(false);
    return st;
  }          
  
  private AssertedTrans build_asftrans()
  {
     //:: get the imp ver of edbform
     Predicate ipe = (Predicate) the_imap.get(OMSRefs.edbFormPred);
     // Likewise, construction fails with an Error when edbForm has no implementation version.
     if (ipe == null)
       throw new Error("failed to get impl vers of " + OMSRefs.edbFormPred);

     AssertedTrans at = new AssertedTrans(ipe, the_emap, null);
     at.setCloneInput(false);
     return at;
  }

  private CostTrans build_costtrans()
  {
     // Built from the cost table, predicate costs, preferred modes and cost utils created earlier
     // in the constructor, with no-versions reporting turned off.
     CostTrans ct = new CostTrans(1.3, 0.2, the_ctab, the_pcs, the_pms,
                                  the_cus, BuiltInPred.UNIFY_PRED, null);
     ct.setNoVersionsReporting(false);
     return ct;
  }
  
//::::::::::::::::::::::::::::::::: builders ::::::::::::::::::::::::::::::::::::://

  private AIDTrans build_aidtrans()
  {
    // Translets are registered in order, and the first one handles holdsIn facts.
    final AIDTrans aidt = new AIDTrans(the_amap, the_fag);
    aidt.useSameAnonVar(true);
    aidt.setCloneInput(false);

    //:: add in the holdsin translet
    aidt.addTranslet(new AIDTranslet() {      
          // Applies only to fact inputs. A holdsIn literal whose second argument is a literal with
          // an amap mapping has that inner functor swapped and the_fid appended as its last
          // argument. In every other case null is returned.
          public final Literal trans(Literal lit, AIDTrans aidtr)
          {
             if (!aidtr.getInput().isFact()) return null;             

             final Term functor = lit.functor();             

             if (!(functor instanceof Predicate) || 
                !"holdsIn".equals(((Predicate) functor).name()))
                return null;
             //:: should be like: holdsIn(evp(p1), a1)
    
             //:: now get the second argument and determine if we can change it
             Term targ = lit.argAt(2);
             if (!(targ instanceof Literal))
                return null;

             final Struct arg1 = (Literal) targ;
             //:: get the functor
             Term afunc = arg1.functor();
             Term newf = (Term) the_amap.get(afunc);

             if (newf == null)
                return null;

             //:: if not null then
             arg1.setFunctor(newf);
             //:: add in the AID
             arg1.addArg(the_fid);

             return lit;             
          }                  
      });

      aidt.addTranslet(new AIDTranslet() {      
          public final Literal trans(Literal lit, AIDTrans aidtr)
          {             
             return lit;
          }                  
      });

      return aidt;
  }

  private SkolemUtils build_su() 
  {
      // Skolem functions are recognised only by the _kb_pskf name prefix; no list of them is
      // supplied.
      return new SkolemUtils() {
        public final boolean isSKF(Function cs) 
        { 
           return cs.name().startsWith("_kb_pskf");
        }
        
        public final Function[] getSKFs()
        { 
           return null;
        }        
      };
  }

  private ExistsPredGenerator build_epg()
  {
      // Both methods delegate to gen_and_decl_ex, so each existential predicate is declared as
      // soon as it is generated.
      return new ExistsPredGenerator() {
        public final synchronized ExistsPred genEP(int arity)
        {
          return gen_and_decl_ex(arity);
        }

        public final ConstSymbol generate(int arity)
        {
          return genEP(arity);
        }

      };     
  }

  private SchemaPredGenerator build_spg()
  {
      return new SchemaPredGenerator() {
        public final SchemaPred genSP(int arity)
        {

          // A fresh _kbsc name, declared with lookup 3 (SC) as it is, without time or context
          // arguments and without a dynamic declaration.
          SchemaPred spred = new SchemaPred(utils.getNewPred("_kbsc", arity), arity);
          decl_functor(spred, null, 3, false, false);
          return spred;
        }

        public final ConstSymbol generate(int arity)
        {
          return genSP(arity);
        }

      };     
  }

  private ICPredGenerator build_ipg()
  {
      return new ICPredGenerator() {
        public final ICPred genICP(int arity)
        {

          // The ICPred is returned at its base arity, while the declaration is made for a copy
          // from exp_3 with start, end and context added, and marked dynamic. The connective and
          // negation generators below follow the same pattern.
          ICPred icp = new ICPred(utils.getNewPred("_kbic", arity), arity);
          TransPred eip = exp_3(icp, arity);
          decl_functor(eip, null, 3, true, false);
          return icp;
        }

        public final ConstSymbol generate(int arity)
        {
          return genICP(arity);
        }

      };     
  }

  private TransPredGenerator build_cpg()
  {
      return new TransPredGenerator() {
        public final TransPred genTP(int arity, Expression e)
        {
            final TransPred tp;
            // A Conj gets a _kbcj name; anything else, including a null expression from
            // genTP(Predicate), gets a _kbdj disjunction name.
            if (e instanceof Conj)
               tp = new ConjPred(utils.getNewPred("_kbcj", arity), arity);
            else //:: must be a Disj
               tp = new DisjPred(utils.getNewPred("_kbdj", arity), arity);
            
            final TransPred etp = exp_3(tp, arity);
            decl_functor(etp, null, 3, true, false);
            return tp;
        }

        public final TransPred genTP(Predicate p)
        {
            return genTP(p.arity(), null);
        }
      };     
  }

  private NegPredGenerator build_npg()
  {
      return new NegPredGenerator() {
        public final NegPred genNP(int arity)
        {
          
          NegPred np = new NegPred(utils.getNewPred("_kbng", arity), arity);
          final TransPred enp = exp_3(np, arity);
          decl_functor(enp, null, 3, true, false);
          return np;
        }

        public final ConstSymbol generate(int arity)
        {
          return genNP(arity);
        }

      };     
  }

  private ENPredGenerator build_enpg()
  {
      return new ENPredGenerator() {
        public final ENPred genENPred(EDBPred tp)
        {
          // ENPreds requested by the temporal step are built and declared like the ones made in
          // trans_as_pred.
          return gen_and_decl_en(tp);
        }
      };     
  }

  private KBEDBPredGenerator build_kbeg()
  {
     return new KBEDBPredGenerator() {
       public final KBEDBPred genKBEDBPred(Predicate tpr)
       {
           // The arity grows by two, with start and end tagged at the last two positions. For a
           // 2-ary tpr this gives a 4-ary _kbedb with start 3 and end 4; the declared copy grows
           // to 8 through exp_4 when the context map knows tpr, and to 7 through exp_3 otherwise.
           final int tpred_ts = tpr.arity() + 2; //:: ST, ET
           String pname = utils.getNewPred("_kbedb", tpred_ts);
           final KBEDBPred kbedb = new KBEDBPred(pname, tpred_ts, tpr);           
           kbedb.setTag("t st", tpred_ts - 1);
           kbedb.setTag("t en", tpred_ts);
           final TransPred ek;           
           if (the_cmap.get(tpr) != null) {
              ek = exp_4(kbedb, tpred_ts);
           }
           else {
              ek = exp_3(kbedb, tpred_ts);
           }
           
           decl_functor(ek, null, 3, true, false);
           return kbedb;
       }       
     };
  }

  private KBPiecesPredGen build_kbpg()
  {
      return new KBPiecesPredGen() {
        public final KBPiecesPred genKBPP(int arity, Predicate tpr)
        {
           // A pieces predicate is declared at the arity the caller gives, without expansion, and
           // marked dynamic; the WI generator below does the same.
           String pname = utils.getNewPred("_kbpp", arity);
           KBPiecesPred kbpp = new KBPiecesPred(pname, arity, tpr);                      
           decl_functor(kbpp, null, 3, true, false);
           return kbpp;
        }
      };
  }

  private KBWIPredGen build_kbwg()
  {
      return new KBWIPredGen() {
        public final KBWIPred genKBWP(int arity, Predicate tpr)
        {
           String pname = utils.getNewPred("_kbwp", arity);
           KBWIPred kbwp = new KBWIPred(pname, arity, tpr);                      
           decl_functor(kbwp, null, 3, true, false);
           return kbwp;
        }
      };
  }

  private AIDGenerator build_fag()
  {
     return new AIDGenerator() {
        public final Term genAID(Literal lit, Formula futr)
        {
           //:: queries get an anonymous AID, everything else the fid
           if (the_tcode == QTRANS)    
              return new AnonVar();
           else
              return the_fid;
        }
     };
  }

  private OMSTemporalUtils build_tu()
  {
     return new OMSTemporalUtils(oms);
  }

  private AggregMetaPredUtils build_ampt()
  {
     return new AggregMetaPredUtils() {
        public final Predicate[] metaPreds()
        {
          // Returns a copy, so callers cannot change the array that isAMP checks.
          return (Predicate[]) aggreg_preds.clone();
        }

        public final boolean isAMP(Predicate pred)
        {
          if (ArrayUtils.contains(aggreg_preds, pred)) return true;
          String pname = pred.name();
          return (pname.equals("choose") || pname.equals("choose2"));
        }

        public final boolean isAMPLit(Literal lit)
        {
          Term f = lit.functor();
          if (f instanceof Predicate)
            return isAMP((Predicate) f);
          return false;
        }

        public final Literal getGoalLit(Literal lit)
        {
           // The goal is the third argument of TIS_PRED, the goal of an ExistsAggregLit, or
           // otherwise the second argument, as in findall, bagof and setof.
           if (lit.pred().equals(BuiltInPred.TIS_PRED))
             return (Literal) lit.argAt(3);             
           else //:: findall( , <goal>, ), bagof( ,<goal>, ), setof( ,<goal>, ) 
            if (lit instanceof ExistsAggregLit)
              return ((ExistsAggregLit) lit).getGoalLit();
           else
           return (Literal) lit.argAt(2);
        }
      };        
  }

  private OMSPredMap build_imap()
  {
     return new OMSPredMap(oms);
  }

  private OMSPredMap build_emap()
  {
     //:: predicate id for this map is -103...
     return new OMSPredMap(oms, true, -103);
  }  

  private OMSPredMap build_tmap()
  {
     //:: -101 is id for temporal
     return new OMSPredMap(oms, true, -101);
  }

  private OMSPredMap build_cmap()
  {
     //:: -102 is for context
     return new OMSPredMap(oms, true, -102);
  }  

  private OMSPredMap build_amap()
  {
     //:: -105 is for assertion
     return new OMSPredMap(oms, true, -105);
  }  

  private OMSCostTable build_ctab()
  { 
     OMSCostTable ccs = new OMSCostTable(oms);
     ccs.setCaching(true);
     return ccs;
  }

  private PredCosts build_pcs()
  {
      return new PredCosts() {
         // Every path, including the two helpers, yields 1.0, so all predicates are costed the
         // same.
         public final double cost(Predicate pred, Mode mode, 
                                  Literal lit, VarList vl) 
         {
            if (pred instanceof BuiltIn)
               return 1.0;

            if (pred.equals(BuiltInPred.TIS_PRED))
               return tis_cost(lit, vl);

            if (pred.equals(BuiltInPred.ITE_PRED))
               return ite_cost(lit, vl);

            //:: default
            return 1.0;            
         }
         
         private final double tis_cost(Literal lit, VarList vcs)
         {
            return 1.0;
         }
         
         private final double ite_cost(Literal lit, VarList vcs)
         {
            return 1.0;              
         }         
      };
  }

  private PrefModes build_pms()
  {
      return new PrefModes1();
  }

  private CostUtils build_cus()
  {
     return new CostUtils() {

      public final boolean noReordering(Rule rl)
      {
        // EDB, choosing, pieces and WI rules keep their antecedent order; costTrans skips them.
        return (rl instanceof EDBRule || rl instanceof ChoosingRule ||
                rl instanceof KBPiecesRule || rl instanceof KBWIRule);
      }

      public final Mode getCallMode(Rule rl)
      {
         // Only choosing rules get a call mode; for every other rule null is returned.
         if (rl instanceof ChoosingRule)
            return ch_rule_bpat((ChoosingRule) rl); 
         
         else return null;             
      }

      private final Mode ch_rule_bpat(ChoosingRule lr)
      {
        // A choosing rule whose body calls findall gets a mixed mode; otherwise all head arguments
        // are free.
        int as = lr.anteSize();
        for (int i = 1; i <= as; i++)
            if (lr.anteAt(i).functor() == BuiltInPred.FINDALL_PRED)
               return make_ch_rule_mode(lr);
        
        return Mode.allFree(lr.conclusion().length());
      }

      private final Mode make_ch_rule_mode(ChoosingRule lr)
      {
         // All head positions but the last eight are bound. For example, a 10-argument conclusion
         // gives the mode b b f f f f f f f f.
         int max = lr.conclusion().length();
         String[] bpats = new String[max];
         int sp = max - 8;
         for (int i = 0; i < sp; i++)
             bpats[i] = "b";

         for (int i = sp; i < max; i++)
             bpats[i] = "f";

         return new Mode(bpats);
      }      
     };
         
  }
// :::::::::::::::::::::::::: end gen methods ::::::::::::::::::::::::::::::::::: //    
  

  //:: resets the per-translation data structures
  private void initialize() 
  {
     // Only output and cached state is reset: the_cnf, the_ctx, the_fid, the_tcode and the_tmod
     // keep their values between runs.
     the_thrown = null; 

     so_args.clear();
     so_reps.clear();
     the_irtypes.clear();
     the_rids.clear();
     the_irs.clear();
     configs.clear();
     the_qvars.clear();
     the_iv = null;
     the_st_fid = null;
  } 

  //:: add ir methods
  private Term[] add_ir(TransRule[] irs, final String the_type)
  {
     // Each rule gets its own fresh id; the ids are returned in input order.
     final Term[] rids = new Term[irs.length];
     for (int i = 0; i < irs.length; i++)
         rids[i] = add_ir(irs[i], the_type);
     
     return rids;          
  }

  private Term add_ir(TransRule ir, final String the_type)
  {
     // Appends to all three parallel lists at once and returns the new id, which callers use to
     // tie dep facts to the rule.
     final RIDFTerm rid = utils.getNextRIDTerm();
     the_irs.addRule(ir);
     the_irtypes.add(the_type);
     the_rids.addTerm(rid);
     return rid;
  }  

  private String rem_ir(final int idx)
  {
     // Removes the same index from all three lists and returns the type tag, so replacement rules
     // can be added under it.
     the_irs.remove(idx);
     the_rids.remove(idx);
     return (String) the_irtypes.remove(idx);
  }

  //:: trans methods

  private boolean do_trans(TransProc trns) throws Throwable
  {
       // A false result becomes an exception: the transformer's own throwable, or a TransError
       // when none was recorded, so callers never see a false return.
       if (trns.translate())
          return true;
       
       Throwable t = trns.getThrown();
       
       if (t == null)
          throw new TransError("Failed, but no exception noted."); 
       
       throw t;     
  }

  //:: orig_lkup: 0 idb pred, 1 edb pred, 2 function, 3 generated pred
  private boolean decl_functor(TypedFunctor fun, final Functor orig_fun, 
                               final int orig_lkup, boolean delay, boolean builtin)
  {
     // Lookup codes: 0 and 1 wrap the original functor as IDB or EDB, 2 wraps a function, and 3
     // derives the tag from the generated predicate's class. Any other code throws an Error.
     final Term lkc;
     switch(orig_lkup) 
     {
        case 0:
            lkc = new FunctionTerm(KBPropRule.IDB, orig_fun); 
            break;
        case 1:
            lkc = new FunctionTerm(KBPropRule.EDB, orig_fun); 
            break;        
        case 3:
            lkc = map_kbprop_const(fun);
            break;
        case 2:
            lkc = new FunctionTerm(KBPropRule.FUN, orig_fun); 
            break;
        default: throw new Error("unrec flag: " + orig_lkup);
     }

     //:: add the decl rule
     final KBPropRule r = new KBPropRule(fun, lkc);
     configs.addRule(r);

     //:: for idb preds and functions, declare the arg and ret types
     if (orig_lkup == 0 || orig_lkup == 2)
        make_sig_decl(fun);
     
     // Every call that passes delay true passes a predicate, which makes the cast safe in this
     // file; the dynamic declaration and the builtin mark are separate configuration rules.
     if (delay)
        configs.addRule(new Rule(new DynamicLit((Predicate) fun)));
     
     if (builtin)
        configs.addRule(new KBPropRule(fun, KBPropRule.BI));     
     
     return true;
  }

  private Term map_kbprop_const(Functor fun)
  {
     // The first matching class wins; SigICPred is tested ahead of ICPred. An unlisted predicate
     // class is a TransError.
     if (fun instanceof SigICPred)
               return KBPropRule.SI;
            else if (fun instanceof ICPred)
               return KBPropRule.II;
            else if (fun instanceof NegPred)
               return KBPropRule.NG;
            else if (fun instanceof ConjPred)
               return KBPropRule.CJ;
            else if (fun instanceof DisjPred)
               return KBPropRule.DJ;
            else if (fun instanceof KBEDBPred)
               return KBPropRule.KE;
            else if (fun instanceof KBPiecesPred)
               return KBPropRule.PP;
            else if (fun instanceof KBWIPred)
               return KBPropRule.WI;
            else if (fun instanceof ExistsPred)
               return KBPropRule.SK;
            else if (fun instanceof SchemaPred)
               return KBPropRule.SC;
            else throw new TransError("unrec type of tp: " + fun);
  }

  private void make_sig_decl(TypedFunctor tf) 
  {
     // Adds one KBArgRule per position from 1 to the arity, plus a KBRetRule when the functor is a
     // typed function.
     final int as = tf.arity();
     for (int i = 1; i <= as; i++) {
        final KBArgRule ar = new KBArgRule(tf, i, tf.argType(i));
        configs.addRule(ar);
     }

     //:: if retType, add the rule for it
     if (tf instanceof TypedFunction) {
        final Type rt = ((TypedFunction) tf).retType();
        final KBRetRule rtr = new KBRetRule(tf, rt);
        configs.addRule(rtr);
     }
  }    

  private void gen_dep_facts()
  {
     // For each IR, one dep fact per antecedent whose functor is not a builtin, recorded under the
     // rule's id from the parallel the_rids list.
     int rsl = the_irs.size();
     for (int i = 0; i < rsl; i++) {
         final Rule r = the_irs.ruleAt(i);
         final Term rid = the_rids.termAt(i);
         final Literal hd = r.conclusion();
         final Predicate hpred = hd.pred();
         //:: build the ArrayTerm for the args and pass that to add_dep_fact
         final ArrayTerm harr = new ArrayTerm(hd.args());

         //:: now for each predicated antecedent (builtin are not included)
         int as = r.anteSize();
         for (int j = 1; j <= as; j++) {
            final Literal bl = r.anteAt(j);
            final Term bpred = bl.functor();
            if (bpred instanceof BuiltIn) continue;
            add_dep_fact(hpred, harr, r.anteAt(j), 0, rid);
         }
     }
  }

  private void add_dep_fact(Predicate hpred, Term[] hargs, Predicate bpred, Term[] bargs, 
                            boolean iipp, int udet, Term irid)
  {
       add_dep_fact(hpred, new ArrayTerm(hargs), bpred, new ArrayTerm(bargs), iipp, udet, irid);
  }

  private void add_dep_fact(Predicate orig_hp, ArrayTerm orig_ha, Literal bl, int udet, 
                            Term irid)
  {
       final boolean bpos = bl.isPos();
       final Predicate bpred = bl.pred();

       // For an aggregate meta-predicate, the dependency is recorded on its goal literal instead,
       // with udet 1, which marks it as an answer subgoal.
       if (the_ampt.isAMP(bpred))
           add_dep_fact(orig_hp, orig_ha, the_ampt.getGoalLit(bl), 1, irid);
       else
           add_dep_fact(orig_hp, orig_ha, bpred, new ArrayTerm(bl.args()), bpos, udet, irid);
  }

  private void add_dep_fact(Predicate orig_hp, ArrayTerm orig_ha, Predicate orig_bp, ArrayTerm orig_ba,
                            boolean iipp, int udet, Term irid)
  {
         
       //:: replace any FTerms with variables if necessary
       Term harr = orig_ha, hpred = orig_hp, barr = orig_ba, bpred = orig_bp;
       // When either argument array holds function terms, those terms are replaced using the free
       // variables collected from both arrays, so the head and body share the same replacements.
       if (TransUtils.containsFTerm(orig_ha) || TransUtils.containsFTerm(orig_ba)) {
          VarList vl = new VarList();
          harr.freeVars(vl); 
          barr.freeVars(vl);
          TransUtils.replaceFTerms(orig_ha, vl);
          TransUtils.replaceFTerms(orig_ba, vl);
       }

       //:: now build the literal 
       final Constant lpos = new Constant(iipp ? "pos" : "neg");
       final Constant dtype = new Constant(udet == 1 ? "ag" : "sg"); //sg means subgoal, ag means answer subgoal
       
       //:: use the first arg of a rule id term as the id
       Term irid2 = irid;
       // For a function-term id, only its first argument is stored; any other id is stored as it
       // is.
       if (irid instanceof FunctionTerm)
           irid2 = ((FunctionTerm) irid).argAt(1);
                   
       final Term[] args = new Term[] { hpred, harr, bpred, barr, lpos, dtype, irid2 };
       final Literal lit = new Literal(OMSBuiltInPred.DEP7_PRED, args);
       configs.addRule(new Rule(lit));
    }

  /**
   * Adds positions after the original arguments in the order AID, start, end, context, skipping
   * those not needed; tith set means no AID. For a 2-ary tp with everything needed: AID 3, start
   * 4, end 5, CTX 6, arity 6. With tith set and neither time nor context, the arity stays 2 and no
   * tags are set.
   */
  private TransPred gen_impl_vers(TypedPredicate tp, boolean needs_ti, boolean needs_cx, boolean tith)
  {
    int oldar = tp.arity();

    int ar = oldar;

    //:: if no AID, don't add next arg
    final int aid;
    if (!tith) {      
        ar++;
        aid = ar;
    } else aid = -1;

    final int stp;
    final int enp;

    if (needs_ti){
      ar++;
      stp = ar;
    } else stp = -1;

    if (needs_ti){
      ar++;
      enp = ar;
    } else enp = -1;
    
    final int cxp;
    if (needs_cx){
      ar++;
      cxp = ar;
    } else cxp = -1;
    
    //:::: generate the impl ver of the predicate
    final TransPred ip = new TransPred(tp, ar);      
    
    //:: set witness positions
    if (!tith) {
      ip.setTag("AID", aid);
      ip.setType(TransType.AID, aid);
    }
    
    if (needs_ti) {
      ip.setTag("t st", stp);
      ip.setTag("t en", enp);
      ip.setType(TransType.ST_TIME, stp);
      ip.setType(TransType.EN_TIME, enp);
    }
    
    if (needs_cx) {
       ip.setTag("CTX", cxp);
       ip.setType(TransType.CTX, cxp);
    }
    
    return ip;
  }
  
  
  //:::::::::::: CONSTRAINT VARIABLE MAP METHODS :::::::::::::: //

  private void gen_ic_vmap()
  {
      // Only ICRule entries get a variable map, each under its own rule id.
      final int irl = the_irs.size();
      for (int i = 0; i < irl; i++) {
         final Rule ir = the_irs.ruleAt(i);

         //:: if this is an IC, record the varmap
         if (ir instanceof ICRule) 
             gen_vmap(ir, (RIDFTerm) the_rids.termAt(i));
      }
  }

  /**
   * Builds vmap(head, [[name, Var], ...], rid): each underscore-named head variable is paired with
   * the name mapped back through ConvertXSB. A head with no such variables gets an empty map.
   */
  private void gen_vmap(Rule ir, RIDFTerm rid)
  {
      final Literal head = ir.conclusion();
      //:: collect the head variables whose names start with "_"
      final Variable[] ovars = get_orig_vars(head);      
      //:: now map each of them back to its original name

      final ArrayTerm[] maps = new ArrayTerm[ovars.length];

      for (int i = 0; i < ovars.length; i++) {
          final String orig_name = cxsb.mapVarNameInv(ovars[i].name());
          final Constant ons = new Constant(orig_name);
          maps[i] = new ArrayTerm(new Term[] { ons, ovars[i] });
      }

      final ArrayTerm whole_var_map = new ArrayTerm(maps);      
      
      //:: now construct the vmap literal       
      final Literal hl = new Literal(OMSBuiltInPred.VMAP_PRED, head, whole_var_map, rid);
      final Rule nr = new Rule(hl);            
      configs.add(nr);
  }

  private Variable[] get_orig_vars(Literal head)
  {
     VarList vs = new VarList();
     head.freeVars(vs);
     // The loop walks backwards so that removing a variable does not shift the ones still to be
     // checked; only names starting with an underscore survive.
     for (int i = vs.size() - 1; i >= 0; i--) {
         //:: keep this variable if its name starts with an underscore
         if (vs.varAt(i).name().charAt(0) == '_')
            continue;
         vs.remove(i);
     }
     return vs.toVarArray();
  }  

  // :::::: EXPAND METHODS :::::: //
  
  private TransPred exp_3(TransPred new_pred, final int old_ar)
  {
      // Adds start, end and context after the old arity. For old_ar 2 the result has arity 5, with
      // start 3, end 4 and CTX 5.
      final TransPred p = new_pred.tpExpand(old_ar + 3);
      int oa = old_ar;
      p.setTag("t st", ++oa);
      p.setType(TransType.ST_TIME, oa);
      p.setTag("t en", ++oa);
      p.setType(TransType.EN_TIME, oa); 
      p.setTag("CTX", ++oa);
      p.setType(TransType.CTX, oa);              
      return p;
  }
  
  /**
   * Like exp_3 with an AID first. For old_ar 4 the result has arity 8, with AID 5, start 6, end 7
   * and CTX 8.
   */
  private TransPred exp_4(TransPred new_pred, final int old_ar)
  {
    final TransPred p = new_pred.tpExpand(old_ar + 4);
    int oa = old_ar;
    p.setTag("AID", ++oa);
    p.setType(TransType.AID, oa);
    p.setTag("t st", ++oa);
    p.setType(TransType.ST_TIME, oa);
    p.setTag("t en", ++oa);
    p.setType(TransType.EN_TIME, oa); 
    p.setTag("CTX", ++oa);
    p.setType(TransType.CTX, oa);              
    return p;
  }

  private boolean imm_rec(Rule r)
  {
    // True when the head's functor also appears among the rule's antecedents, which is direct
    // self-recursion only.
    return r.anteFunctor(r.conclusion().functor());
  }  

  private boolean is_schema_fact(Formula frm)
  {
     // Only facts qualify; the functor is compared with the schema_EDB name through Term equality.
     if (!frm.isFact()) return false;
     final Term fp = frm.getFact().functor();
     return fp.equals(schema_edb_name);
  }
  
}

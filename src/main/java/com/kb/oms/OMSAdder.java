/*
 * Stores declarations and sentences in the OMS as facts and rules through OMSUtils, and keeps the
 * bookkeeping facts derived from them in step. Declarations go through IRGTrans, whose configs and
 * IRs are loaded with addConfigs; the symbol is then recorded in symbols.db and, for types and
 * predicates, the implied-versions predicate is tabled. Sentences go through addToOMS. A
 * ground-fact check or a machine-code variant check may return an existing FID. Otherwise
 * OMSReader yields IRs, machine code and configs; these are stored, cavy configs and update
 * dependencies are refreshed, and each IR is added with ridFor/implRule facts. Each addIR and
 * addConfig call clears all tables. Schema, def and constraint facts trigger further reads and
 * recursive additions.
 */
package com.kb.oms;

import com.kb.client_server.Answers;
import com.kb.client_server.QueryFailed;
import com.kb.kbddutil.KBProperties;
import com.kb.logic.FunctSignature;
import com.kb.logic.Functor;
import com.kb.logic.PredSignature;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Type;
import com.kb.logic.TypeConstant;
import com.kb.logic.TypedFunction;
import com.kb.logic.TypedPredicate;
import com.kb.logic.util.VarList;
import com.kb.trans.oms.ConvertXSB;
import com.kb.trans.oms.IRGTrans;
import com.kb.util.ArrayUtils;
import com.kb.xsb.List;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Provides the API functions for adding sentences to the OMS.
 */
public class OMSAdder implements Serializable {

  /**
   * Static, so the flag is shared by every OMSAdder; setDebug on one instance changes the output
   * of all of them.
   */
  private static boolean debug = false;

  // // Instance Data ////////////////////////////////////////////////////////

  private static final Variable anonVar = new Variable();
  /**
   * Shared query variables. The freeVars arrays below name which of them have their bindings
   * returned by utils.getFirst, getList and getAnswers.
   */
  private static final Variable X       = new Variable("X");
  private static final Variable Y       = new Variable("Y");
  private static final Variable Z       = new Variable("Z");
  private static final Variable[] freeVarsX   = { X };
  private static final Variable[] freeVarsXYZ = { X, Y, Z };
  /**
   * Goal with no arguments, run after each change so that tabled answers computed before the
   * change are dropped.
   */
  private static final Structure
    abolishTablesStruct = new Structure("abolish_all_tables", new Object[0]);

  /**
   * Every helper below is built on this same OMS in the constructor, so all of them read and write
   * one store.
   */
  private final OMSAPI oms;
  private final OMSReader oreader;
  private final OMSDeleter odeleter;
  /**
   * Holds the results of its last trans* call. getConfigs, getIRs and getImplVers must be read
   * right after that call.
   */
  private final IRGTrans the_irg;
  private final OMSUtils utils;
  private final ConvertXSB cxsb;

  // // Constructors /////////////////////////////////////////////////////////

  /**
   * Constructor.  Create with a reference to a given OMS.
   */
  public OMSAdder (OMSAPI anOMS) {
    oms       = anOMS;
    oreader   = new OMSReader(oms);
    odeleter  = new OMSDeleter(oms);
    the_irg   = new IRGTrans(oms);
    utils     = new OMSUtils(oms);
    cxsb      = new ConvertXSB();
  }

  // // Public Methods ///////////////////////////////////////////////////////

  /**
   * Declares a symbol as a type symbol.
   * @param aTypeName the name of the type to be declared
   * @param theseImplVers expressions for implied versions (inDomain/2's)
   * @return true if successful
   */
  public boolean declareType (String aTypeName, Object[] theseImplVers)
    throws QueryFailed
  {
    Term[] converted;
    TypeConstant thisType = new TypeConstant(aTypeName);
    // One Term per implied-version expression, in the same order; an empty array gives an empty
    // conversion.
    converted = new Term[theseImplVers.length];
    for (int i=0; i < converted.length; i++) {
      converted[i] = cxsb.toTerm(theseImplVers[i]);
    }
    // A false result is turned into a KFLError rather than a false return, so callers only ever
    // see true.
    boolean success = the_irg.transType(thisType, converted);
    if (!success) {
      throw new KFLError("Failed to gen config facts for type: " +
			 thisType + ", insts: " +
			 ArrayUtils.toString(converted));
    }
    // The implied-versions result is taken as a Functor; its name and arity identify the predicate
    // that is tabled below.
    Functor implVers = (Functor)the_irg.getImplVers();
    String predName = implVers.name();
    Integer predArity = new Integer(implVers.arity());
    debugMsg("\nLoading configs for type ", thisType);
    // Configs are loaded before the IRs here; each addConfig call stores its fact and clears
    // tables.
    addConfigs(the_irg.getConfigs());
    debugMsg("\nLoading IRs (as configs) for type ", thisType);
    addConfigs(the_irg.getIRs());
    // The result is ignored. An already registered name is left as it is, and the declaration
    // still succeeds.
    register_symbol(aTypeName);
    // table returns false only for a KB builtin. In every other case the predicate ends up tabled
    // and is then redefined.
    if (table(predName, predArity)) {
      redefine(predName, predArity);
    }
    return true;
  }

  /** Declares a symbol as a predicate-valued variable.
   * @param aPredVarName the symbol to be declared
   * @param aPredSig the predicate signature of "aPredVarName", an array of types
   * @param theseImplVers expressions for implied versions (inDomain/2's)
   * @return true if successful
   */
  public boolean declarePredicate(String aPredVarName, Object[] aPredSig,
				  Object[] theseImplVers)
    throws QueryFailed
  {
    // The signature array becomes Types and the implied versions become Terms before the typed
    // predicate is built.
    Type[] sig = cxsb.toTypes(aPredSig);
    Term[] converted = cxsb.toTerms(theseImplVers);
    PredSignature predSig = new PredSignature(sig);
    TypedPredicate thisPred = new TypedPredicate(aPredVarName, predSig);
    boolean success = the_irg.transPredicate(thisPred, converted);
    if (!success) {
      throw new KFLError("Failed to gen config facts for pred: " +
			 thisPred.descString() + ", sig: " +
			 ArrayUtils.toString(sig) + ", insts: " +
			 ArrayUtils.toString(converted));
    }
    debugMsg("\nLoading IRs (configs) for pred ", thisPred);
    // IRs are loaded before configs for predicates, the reverse of declareType.
    addConfigs(the_irg.getIRs());
    debugMsg("\nLoading configs for pred ", thisPred);
    addConfigs(the_irg.getConfigs());
    register_symbol(aPredVarName);
    Functor implVers = (Functor)the_irg.getImplVers();
    String predName = implVers.name();
    Integer predArity = new Integer(implVers.arity());
    // The same tabling step as declareType, driven by the implied-versions functor of this
    // predicate.
    if (table(predName, predArity)) {
      redefine(predName, predArity);
    }
    return true;
  }

  /** Declares a symbol as a function-valued variable.
   * @param aFuncVarName the symbol to be declared
   * @param aFunSig the argument types of "aFuncVarName"
   * @param aFuncReturnSig the return type of "aFuncVarName"
   * @param theseImplVers expressions for implied versions (inDomain/2's)
   * @return true if successful
   */
  public boolean declareFunction(String aFuncVarName, Object[] aFunSig,
				 Object aFuncReturnSig,
				 Object[] theseImplVers)
    throws QueryFailed
  {
    // The argument types and the return type are converted separately and joined into one
    // FunctSignature.
    Type[] argSig = cxsb.toTypes(aFunSig);
    Type retSig = cxsb.toType(aFuncReturnSig);
    Term[] converted = cxsb.toTerms(theseImplVers);
    FunctSignature functSig = new FunctSignature(argSig, retSig);
    TypedFunction thisFunct = new TypedFunction(aFuncVarName, functSig);
    boolean success = the_irg.transFunction(thisFunct, converted);
    if (!success) {
      throw new KFLError("Failed to gen config facts for fun: " +
			 thisFunct.descString() + ", sig: " +
			 ArrayUtils.toString(argSig) + " -> " + retSig +
			 ", insts: " + ArrayUtils.toString(converted));
    }
    debugMsg("\nLoading IRs (configs) for fun ", thisFunct);
    addConfigs(the_irg.getIRs());
    debugMsg("\nLoading configs for fun ", thisFunct);
    addConfigs(the_irg.getConfigs());
    // Functions are only registered; no implied-versions predicate is tabled for them.
    register_symbol(aFuncVarName);
    return true;
  }

  /**
   * Declares a symbol as a constant.
   * @param aConstName the name of the constant to be declared
   * @return true
   */
  public boolean declareConstant(String aConstName)
    throws QueryFailed
  {
    // Constants need no translation; only the symbols.db entry is made.
    register_symbol(aConstName);
    return true;
  }

  /**
   * Returns false on a duplicate without storing anything or clearing tables. A new name is
   * stored, and tables are cleared so queries see it.
   */
  private boolean register_symbol (String symbolName) throws QueryFailed {
    Structure symbol = new Structure("symbols.db", symbolName);
    if (utils.isTrue(symbol)) {
      return(false);
    }
    else {
      utils.add(symbol);
      abolish_tables();
      return(true);
    }
  }

  /**
   * Assert each of sent[] in the OMS in context ctx, generating FIDs from
   * the current table.  Failure (return null) occurs if an assertion 
   * leads to an inconsistency somewhere.
   */
  public Object addToOMS (Structure[] sent, Object ctx)
    throws QueryFailed
  {
    // Reserves one fresh FID per sentence in a single call, in the order of sent.
    Structure[] fids = utils.getNextFIDs(sent.length);
    return addToOMS(sent, fids, ctx);
  }

  /**
   * Assert each of sent[] in the context ctx.  Use an 
   * FID for each element of sent[] assigned in fid[].
   * No addition occurs if the sentence represents an identity 
   * already in the KB.  If successful, return an array of fids,
   * othwerwise return null indicating an inconsistent addition.
   */
  public Object addToOMS (Structure[] sent, Structure[] fids, Object ctx)
    throws QueryFailed 
  {
    // fids must be at least as long as sent. Processing stops at the first null result; sentences
    // stored before that point stay stored.
    Object result = null;
    Structure afid;
    
    for ( int i=0; i < sent.length; i++ ) {
      afid = (Structure)addToOMS(sent[i], fids[i], ctx);
      if ( afid == null ) 
	return ( null );
      else if ( afid != fids[i] ) 
	fids[i] = afid;
    }
    return ( fids );
  }

  /**
   * Assert sent in the context ctx.  Use fid as assigned FID.  No addition 
   * occurs if the sentence represents an identity already in the KB.
   * If addition is successful, return fid, otherwise return null 
   * indicating an inconsistent addition.
   */
  public Object addToOMS (Structure sent, Structure fid, Object ctx)
    throws QueryFailed
  {
    debugMsg(new StringBuffer().
	     append("\nSent: ").append(sent).
	     append(", FID: ").append(fid).toString());
    
    Object functor = sent.functor();

    //// First do early variant check////////////////////////////////////////
    if (OMSUtils.isGroundFact(sent)) {
      // For a ground fact, an existing fidFor(X, sent) means the same sentence is already stored.
      // Its FID comes back wrapped as fid(X), and nothing is added.
      Structure fv = new Structure("fidFor", X, sent);
      Object fid_fact = utils.getFirst(fv, freeVarsX);
      if (fid_fact != null) {
        debugMsg("  variant found: ", fid_fact);
        return (new Structure("fid", fid_fact));
      }
    }

    //sets the reader up on the sentence and its fid
    oreader.setInput(sent, fid);
    
    //Only apply default context(base) when 
    //no context is given
    if (ctx == null) {
	ctx = OMSRefs.baseCtx;
    }

    //inCtx1 and copyright stmts are handled directly, no need to 
    //call on the reader
    if (functor.equals("inCtx1")) {
      // Context facts bypass the reader and are stored as a single inCtx1_EDB IR.
      return ctx_add(sent, fid, ctx);
    } 
    else if (functor.equals("copyright")) {
      return cr_add(sent, fid, ctx);
    } 
    else {
      // A context that is not already a Term is converted, so callers may pass either form.
      if (ctx instanceof Term)
	oreader.setContext ((Term)ctx);
      else 
	oreader.setContext (cxsb.toTerm(ctx));
      
      //reads in the sent as an assertion
      if (!(oreader.readAsAssertion())) {
	Throwable re = oreader.getThrown();
	String msg = "OMSReader noted the following processing " + sent;
	System.out.println(msg);
	re.printStackTrace();
        throw new Error(msg + "\n" + re);
      }
      
      Rule[] newIRs = oreader.getIRs();
      // With no IRs, the FID is returned and nothing is stored, not even the fidFor fact.
      if (newIRs == null || newIRs.length == 0) {
	debugMsg("No IRs");
        return fid;
      }

      // These arrays are indexed in step with newIRs, so the i-th type and RID belong to the i-th
      // IR.
      String[] irTypes = oreader.getIRTypes();
      Term[] rids = oreader.getRIDs();
      Rule[] mcode = oreader.getMCode();
      Rule[] nconfigs = oreader.getConfigs();
      
      // *** do variant check ***
      Object fid_fact = vrnt_chk(cxsb.toXSBs(mcode));
      if (fid_fact != null) {
	return (fid_fact);
      }
      
      Structure[] irs  = new Structure[newIRs.length];
      Structure[] rids_XSB  = new Structure[rids.length];
      
      // Order: sentence, machine code, configs, cavy updates, then IRs, then the definition check.
      // All reader results were fetched above, before any addition can reuse the reader.
      addSent(sent, fid);
      debugMsg(new StringBuffer().append("MCode (").append(fid).
	       append("):").toString());
      addConfigs(mcode);
      debugMsg(new StringBuffer().append("Configs (").append(fid).
	       append("):").toString());
      addConfigs(nconfigs);
      
      //Update Cavy Configurations...
      ArrayList cavy_cfuss = new ArrayList();
      for (int i = 0; i < newIRs.length; i++) {
	if (!newIRs[i].isFact()) {
	  String headFunctor = newIRs[i].headPred().name();
	  if (!cavy_cfuss.contains(headFunctor))
	    cavy_cfuss.add(headFunctor);
	}
      }
      
      int cavy_size = cavy_cfuss.size();
      // Every cavy config update runs before any update-dependency update.
      for (int i = 0; i < cavy_size; i++) {
	update_cc((String) cavy_cfuss.get(i));
      }
      for (int i = 0; i < cavy_size; i++) {
	update_upd_dep((String) cavy_cfuss.get(i), ctx);
      }
      
      //now add new IRs 
      debugMsg(new StringBuffer().append("IRs (").append(fid).append("):").toString());
      for (int i = 0; i < newIRs.length; i++) {
	// Each IR is converted and its RID unwrapped to a Structure. It is then added under this FID
	// with the type the reader gave it.
	irs[i] = conv_xsb(newIRs[i]);
	rids_XSB[i] = (Structure) cxsb.toXSB(rids[i]);
	debugMsg(new StringBuffer().append("  ").
		 append(irs[i]).append(", RID: ").append(rids_XSB[i]).
		 toString());
	addIR(irs[i], rids_XSB[i], fid, ctx, irTypes[i]);
      }
      // Runs after all IRs are stored and may delete some of them again by RID.
      do_def_check(irs, rids_XSB, fid);
      
      return (fid);
    }
  }
  // ****************************************************************
  private void update_cc(Object functor) {
    long start = System.currentTimeMillis();
    // Every answer for X is added as a config; an empty answer list adds nothing.
    Structure qterm = new Structure("oms_add_cc", functor, X);
    try {
      List clauses;
      clauses = utils.getList(qterm, freeVarsX);
      // EMPTY_LIST is compared by reference, the way OMSUtils signals no answers.
      if (clauses != OMSUtils.EMPTY_LIST)
	addConfigs(clauses.toArray());
    } catch (QueryFailed e) {
      e.printStackTrace();
      // A query failure is printed and rethrown as an Error, since this method declares no checked
      // exception.
      throw new Error("Caught " + e);
    }
  }
  // ****************************************************************
  private void update_upd_dep(Object assertedFunctor, Object ctx) {
    Structure sc_ct = new Structure("cc", "sch");
    // Query arguments: the cc(sch) chain, the "add" mode, the asserted functor, and X for the
    // results.
    Object[] sc_chain = {sc_ct, "add", assertedFunctor, X};
    Structure qterm = new Structure("oms_update_upd_dep", sc_chain);

    List re;
    try {
      re = utils.getList(qterm, freeVarsX);
      if (re == OMSUtils.EMPTY_LIST) 
	return;
      Object[] reo = re.toArray();
      for (int i = 0; i < reo.length; i++) {
	Structure schema_inst = (Structure) reo[i];
	// Each answer is a schema instance. It is stored as a config, then processed with add_flag
	// false, which may add further sentences through addToOMS.
	addConfig( schema_inst );
	handle_schema_updates(schema_inst, ctx, false);
      }
    } catch (QueryFailed e) {
      e.printStackTrace();
      throw new Error("Caught " + e);
    }
  }
  // ****************************************************************
  private Object vrnt_chk(Object[] mcode) 
    throws QueryFailed 
  {
    // Only X, the FID fact, is returned; Y is not among the requested bindings.
    Structure vchk = new Structure("oms_mc_get_variant", mcode, X, Y);
    Object fid_fact = utils.getFirst(vchk, freeVarsX);
    if (fid_fact != null) 
      debugMsg("  variant found: ", fid_fact);
    return (fid_fact);
  }
  // ****************************************************************
  private Object ctx_add (Structure sent, Structure fid, Object ctx) 
    throws QueryFailed
  {
    // One fresh RID is reserved for the single inCtx1_EDB fact that stands for the sentence.
    Structure[] rids_XSB = utils.getNextRIDs(1);
    // The EDB fact keeps both sentence arguments and adds the FID as a third.
    Structure InCtx_EDB = new Structure("inCtx1_EDB", sent.arg(0),
					sent.arg(1), fid);
    Structure[] mcode = utils.genMCode(sent, fid);
    addSent(sent, fid);
    debugMsg(new StringBuffer().append("MCode (").append(fid).
	     append("):").toString());
    addConfigs(mcode);
    debugMsg(new StringBuffer().append("IRs (").append(fid).append("):").toString());
    // addIR as shown returns true or throws, so this yields fid unless an exception escapes.
    return (addIR(InCtx_EDB, rids_XSB[0], fid, ctx) ? fid : null);
  }
  // ****************************************************************
  private Object cr_add (Structure sent, Structure fid, Object ctx) 
    throws QueryFailed
  {
    Structure copyright_EDB = new Structure("copyright_EDB", sent.arg(0),
					    sent.arg(1), fid);
    Structure[] rids_XSB = utils.getNextRIDs(1);
    Structure[] mcode = utils.genMCode(sent, fid);
    addSent(sent, fid);
    debugMsg(new StringBuffer().append("MCode (").append(fid).
	     append("):").toString());
    addConfigs(mcode);
    debugMsg(new StringBuffer().append("IRs (").append(fid).append("):").toString());
    return (addIR(copyright_EDB, rids_XSB[0], fid, ctx) ? fid : null);
  }
  // ****************************************************************
  private Structure conv_xsb(Rule newIR) {
    
    // Rules and most facts convert directly. Schema facts get an explicit variable list.
    if (!newIR.isFact())
      return (Structure) cxsb.buildStructure(newIR);
    else {
      String headStr = newIR.headPred().name();
      if (headStr.equals("schema") || headStr.equals("schema_EDB")) {
	// variables of the schema body (second argument) stay free
	Struct fact = newIR.getFact();
	// Collects the fact's free variables and removes those that occur in argument 1. For
	// schema(p(A), b(B)) only A remains in the list passed to buildStructure.
	VarList fvs = new VarList();
	fact.freeVars(fvs);
	com.kb.logic.Variable vs[] = fact.argAt(1).freeVars();
	for (int j=0; j < vs.length; j++) {
	  fvs.remove(vs[j]);
	}
	return (Structure) cxsb.buildStructure(fact, fvs.toVarArray());
      }
      else {
	return (Structure) cxsb.buildStructure(newIR);
      }
    }
  }
  // ****************************************************************
  private void do_def_check(Structure[] new_irs, Structure[] rids_XSB, Structure fid) 
    throws QueryFailed
  {
    // The definition predicate recorded for this FID, or null when there is none.
    Object schemaPredicate = utils.getDefPred(fid);
    for (int i = 0; i < new_irs.length; i++) {
      // Only rule IRs are checked; facts are skipped.
      if (!OMSUtils.isFact(new_irs[i])) {
	Object predicate1 = new_irs[i].arg(0);
	if (predicate1 instanceof Structure) {
	  Object p_functor = ((Structure)predicate1).functor();
	  if (p_functor instanceof String) {
	    String p_functor1 = (String)p_functor;
	    // Head predicates with these internal prefixes, or equal to the FID's definition
	    // predicate, are never deleted here.
	    if (!p_functor1.startsWith("_kbic") &&
		!p_functor1.startsWith("_kbng") &&
                !p_functor1.startsWith("_kbcj") &&
		!p_functor1.startsWith("_kbdj") &&
                !p_functor1.startsWith("_kbun") &&
		!p_functor1.startsWith("_kbedb") &&
		!(schemaPredicate != null &&
		  p_functor1.equals(schemaPredicate))) {
	      Structure[] irs_for_ap = utils.getDefs(p_functor1);
	      // When the head predicate already has definitions, or the FID has a definition
	      // predicate, the IR just added at index i is deleted through rids_XSB[i], which lines up
	      // with new_irs[i].
	      if (irs_for_ap.length != 0 || schemaPredicate != null ) {
		for (int j = 0; j < irs_for_ap.length; j++) {
		  Structure ir_ap = irs_for_ap[j];
		  if (ir_ap.equals(fid))
		    continue;
		} 
		odeleter.deleteIR(rids_XSB[i]);
	      }
	    }
	  }
	} 
      }
    }
  }

  // // Public //////////////////////////////////////////////////////////////

  /**
   * Records a sentence under its assigned FID, unless the FID
   * already has a sentence.
   */
  public boolean addSent (Structure sent, Structure fid)
    throws QueryFailed
  {
    debugMsg("    FID: ", fid);
    // The FID must have the form fid(Integer); anything else is an Error.
    if (! OMSUtils.isFID(fid)) {
      throw new Error("Expected a fid(+int) term: " + fid);
    }
    Integer fid_num = (Integer) fid.arg(0);
    // The first sentence stored under a FID wins; a later call for the same number leaves it in
    // place and still returns true.
    if (utils.getForm(fid_num) == null) {
      utils.add(new Structure("fidFor", fid_num, sent));
    }
    return true;
  }

  /**
   * Adds rules as IRs of the sentence with the given FID in the
   * given context.
   */
  public boolean addIRs(Rule[] irs, Term[] xsb_rids, 
			Structure fid, Object context, String[] impl_types)
    throws QueryFailed
  {
    // A null array counts as success. Otherwise irs, xsb_rids and impl_types are read in parallel,
    // stopping at the first false.
    if (irs == null)
      return (true);
    else {
      for (int i=0; i<irs.length; i++) {
	boolean b = addIR(conv_xsb(irs[i]), 
			  (Structure)cxsb.toXSB(xsb_rids[i]),
			  fid, context, impl_types[i]);
	if (!b)
	  return (false);
      }
      return (true);
    }
  }
  
  /**
   * Adds a rule as a (clausal) implementation of a sentence with given FID in 
   * a given context, with type "irIRT".
   */
  public boolean addIR(Structure clause, Structure rid, Structure fid,
			      Object context) 
    throws QueryFailed
  {
    // Uses irIRT as the type.
    return(addIR(clause, rid, fid, context, "irIRT"));
  }

  /**
   * Adds a rule as a (clausal) implementation of a sentence with given FID in 
   * a given context.<p>
   *
   * Besides the clause itself, the facts ridFor(RID, IR) and
   * implRule(FID, RID, TYPE) are added, where TYPE is an atom denoting 
   * the 'type' of the clause.
   */
  public boolean addIR(Structure clause, Structure rid, Structure fid,
			      Object context, String type) 
    throws QueryFailed
  {
    debugMsg("addIR: ", clause);
    debugMsg("  RID: ", rid);
    debugMsg("  FID: ", fid);
    debugMsg("  Type: ", type);

    // Both IDs must be wrapped integers, as rid(N) and fid(N), before anything is stored.
    if (!OMSUtils.isRID(rid) || !OMSUtils.isFID(fid))
      throw new Error("Expected fid(int), rid(int) terms for impl rule " +
		      clause + ": " + fid + "," + rid);
    if (type == null) {
      type = "irIRT";
    }

    // The stored bookkeeping uses the bare numbers. For rid(7), fid(3) and irIRT this stores
    // ridFor(7, clause) and implRule(3, 7, irIRT).
    Integer rid_num = (Integer)rid.arg(0);
    Integer fid_num = (Integer)fid.arg(0);

    utils.add(clause);
    Structure ridFor = new Structure("ridFor", rid_num, clause);
    Structure implRule = new Structure("implRule", fid_num, rid_num, type);
    debugMsg("  ", ridFor);
    debugMsg("  ", implRule);
    utils.add(ridFor);
    utils.add(implRule);

    clause.functor();

    // Tables are cleared before the fact/rule handling, so its queries do not see answers computed
    // before this clause existed.
    abolish_tables();
    
    if (OMSUtils.isFact(clause))
      handle_fact_concerns(clause, rid_num, fid_num, context);
    else
      handle_rule_concerns(clause, rid_num, fid_num);
    return true;
  }

  /**
   * Rule IRs only need their negated goals checked.
   */
  private void handle_rule_concerns(Structure clause, Integer irID, 
 				    Integer fID)
    throws QueryFailed
  {
    //check case where kbd has neg of a table pred
    handle_negs(clause);
  }
  // ****************************************************************
  private void handle_negs(Structure clause)
    throws QueryFailed
  {
    Object functor = clause.functor();
    
    // For enot, xnot or tnot, the negated goal's predicate is tabled and redefined unless it is
    // internal (an oms_, kb_ or xsb_ prefix) or a control construct.
    if (functor.equals("enot") || functor.equals("xnot") || 
	functor.equals("tnot") ) {
      Object fvarg = clause.arg(0);

      if (fvarg instanceof Structure) {
	Object fvfunctor = ((Structure)fvarg).functor();

	if (fvfunctor instanceof String) {
	  String s = (String)fvfunctor;
	  Integer i = new Integer(((Structure)fvarg).arity());

	  if (!s.startsWith("oms_") && !s.startsWith("kb_") &&
	      !s.startsWith("xsb_") && !s.equals(",") &&
	      !s.equals(";")	    && !s.equals("->")&&
	      !s.equals(":-")) {
	    if (table(s, i)) 
	      redefine(s, i);
	  }
	}
      }
    }
    // Recurses into every structured argument, so a nested negation is found too. A body ','(a,
    // tnot(p(X))) leads to tabling p/1.
    int args = clause.arity();
    for (int i = 0; i < args; i++) {
      Object arg = clause.arg(i);
      if (arg instanceof Structure) {
	Structure subclause = (Structure)arg;
	handle_negs(subclause);
      }
    }
  }
  
  // // Book-keeping methods ////////////////////////////////////////////////

  ////////////////////////////////////////////////////////////////////////////
  //
  // adds other info and does other processing for convenience sentences

  private void handle_fact_concerns( Structure clause, Integer irID, 
				     Integer fID, Object context ) 
    throws QueryFailed
  {
    Object functor = clause.functor();
    // The RID and FID are rewrapped as rid(N) and fid(N), as handle_schema_facts expects.
    Structure ridStruct = new Structure("rid", irID);
    Structure fidStruct = new Structure("fid", fID);

    // At most one kind-specific handler runs, chosen by the EDB functor.
    if (functor.equals("axiom_EDB")) {
      handle_axiom_facts(clause);
    } else if (functor.equals("constraint_EDB")) {
      handle_constraint_facts(clause, context);
    } else if (functor.equals("def_EDB")) {
      handle_def_facts(clause);
    } else if (functor.equals("schema_EDB")) {
      handle_schema_facts(clause, ridStruct, fidStruct, context);
    }

    // Schema updates run for every fact, whichever branch above ran.
    handle_schema_updates(clause, context, true);
  }

  private void handle_schema_updates(Structure clause, Object context, boolean add_flag) 
    throws QueryFailed
  {
    Structure sch_misc = null;
    // add_flag true adds the "add" mode argument. Each answer gives X = sentence, Y = its FID and
    // Z = instance(name, object, sub-schema).
    if (add_flag)
      sch_misc = new Structure("oms_add_sch_inst", new Object[] { clause, "add", X, Y, Z });
    else
      sch_misc = new Structure("oms_add_sch_inst", new Object[] { clause, X, Y, Z });
    Answers answers = utils.getAnswers(sch_misc, freeVarsXYZ);
    int num_answers = answers.numAnswers();
    
    for (int i = 0; i < num_answers; i++) {
      Structure sent = (Structure) answers.answer(i, 0);
      Structure fid =  (Structure) answers.answer(i, 1);
      Structure instance = (Structure) answers.answer(i, 2);
      Object schema_name = instance.arg(0);
      Object obj = instance.arg(1);
      Structure sub_sch = (Structure) instance.arg(2);
      
      Structure dupcheck = new Structure("oms_dup_sch_inst", schema_name, obj);
      // An instance already recorded for the same name and object is skipped.
      if (!utils.isTrue(dupcheck)) {
	// The instance is stored only when the sentence was actually added under its FID. A variant
	// hit returns a different object and is skipped.
	if (addToOMS(sent, fid, context) == fid) {
	  addConfig(instance);
	}
      }
    }
    if (add_flag) {
      // In add mode each answer is a fid(N) term, and that FID is deleted entirely.
      Structure sch_del = new Structure("oms_del_sch_inst", clause, "add", X);
      Object[] sch_del_a = utils.getAnswers(sch_del, freeVarsX).as1DArray();
      for (int i = 0; i < sch_del_a.length; i++) {
	Integer login_fid = (Integer)((Structure)sch_del_a[i]).arg(0);
	odeleter.deleteFID(login_fid);
      }
    }
  }
  // ****************************************************************
  private void 
    handle_schema_facts(Structure clause, Structure rid, Structure fid, Object context) 
    throws QueryFailed
  {
    // Anything other than the atom "passed" raises an Error that shows the returned text; an empty
    // answer shows null.
    Structure sck_q = new Structure("oms_test_sch", clause, X);
    //determine the well-formedness of the schema
    String sck_passed = (String)utils.getFirst(sck_q, freeVarsX);
    if (sck_passed == null || !sck_passed.equals("passed"))
      throw new Error(sck_passed + "\n" + clause);

    // Argument 0 is the schema predicate's term; its name and arity form the Name/Arity key.
    Structure p_schema = (Structure) clause.arg(0);
    Object pred_name = p_schema.functor();
    Integer pred_arity = new Integer(p_schema.arity());
    Structure pName_pArity = new Structure("/", pred_name, pred_arity);
    
    //prop vers config
    addConfig(new Structure("kbprop", pName_pArity, "sc"));
    //start the cavy configs
    Structure cc_query = new Structure("oms_start_cc", pred_name, X);
    List cav_conf = utils.getList(cc_query, freeVarsX);
    if (cav_conf != OMSUtils.EMPTY_LIST) 
      addConfigs(cav_conf.toArray());
    
    Object[] sh_and_var = { "oms", pred_name, pred_arity, X };
    Structure ud_query = new Structure("oms_build_upd_dep", sh_and_var);
    Structure sch_add = new Structure("oms_sch_add_rule", rid, clause, X);
    Structure sch_del = new Structure("oms_sch_del_rule", rid, clause, X);
    
    List upd_dep_cf = utils.getList(ud_query, freeVarsX);
    if ( upd_dep_cf != OMSUtils.EMPTY_LIST )
      addConfigs(upd_dep_cf.toArray());

    Structure sch_add1 = (Structure)utils.getFirst(sch_add, freeVarsX);
    Structure sch_del1 = (Structure)utils.getFirst(sch_del, freeVarsX);
    
    // Two fresh RIDs: the first for the schema add rule (sarIRT), the second for the delete rule
    // (sdrIRT).
    Structure[] rids_del_add = utils.getNextRIDs(2);
    addIR(sch_add1, rids_del_add[0], fid, context, "sarIRT");
    addIR(sch_del1, rids_del_add[1], fid, context, "sdrIRT");
    
    
    // Finds existing instances for this schema and adds them as in handle_schema_updates. Here the
    // duplicate check keys on the schema's predicate name.
    Structure find_subs = new Structure("oms_init_sch", 
					 new Object[] { rid, pred_name, X, Y, Z});
    Answers answers = utils.getAnswers(find_subs, freeVarsXYZ);
    int num_answers = answers.numAnswers();
    
    for (int i = 0; i < num_answers; i++) {
      Structure sent = (Structure) answers.answer(i, 0); 
      Structure add_fid =  (Structure) answers.answer(i, 1);
      Structure instance = (Structure) answers.answer(i, 2);
      Object object = instance.arg(1);
      Structure sub_sch = (Structure) instance.arg(2);
      
      Structure dupcheck = new Structure("oms_dup_sch_inst", pred_name, object);
      if (!utils.isTrue(dupcheck)) {
	if (addToOMS(sent, add_fid, context) == add_fid) {
	  addConfig( instance );
	}
      }
    }
  }

  private void handle_def_facts(Structure clause) 
    throws QueryFailed
  {
    Structure sentence;

    // The def fact carries the target FID as argument 0 and the default context as argument 1.
    Structure fid = (Structure)clause.arg(0);
    Integer fidNum = (Integer)fid.arg(0);
    Object defCtx = clause.arg(1);
    sentence = utils.getForm(fidNum);

    // The def fact must refer to a sentence already stored under that FID.
    if (sentence == null)
      throw new Error("Could not find sentence for fid: " + fid);

    Object context = utils.getCtx(fid);
    Term ctx;
    if (context == null) {
      // The sentence's own context, or the base context when none is recorded, is used for the
      // re-read.
      ctx = OMSRefs.baseCtx;
    } else {
      ctx = cxsb.toTerm(context);
    }

    //Delete all IRs associated with sentence that have a different
    //default context than context
    Structure[] irs_fid = utils.getNonDefIRs(defCtx);
    for (int i = 0; i < irs_fid.length; i++) {
      odeleter.deleteIR(irs_fid[i]);
    }
    // The FID's remaining stored data is cleared before the sentence is re-read, so the re-read's
    // IRs replace them.
    odeleter.clearFID(fidNum);
      
    // - read sentence in the given context
    oreader.setInput(sentence, fid); // flush the oreader*
    oreader.setContext(ctx); 
    
    // Re-read as an assertion without the IC step. A failure reports the reader's exception when
    // there is one.
    if (!oreader.readAsAssertionNoIC()) {
      Throwable re = oreader.getThrown();
      if (re != null) {
        throw new Error("OMSReader failed to read as assertion: " 
			+ sentence + "\nNoted the following: " + 
			re);	
      }

      throw new Error("Failed to read as assertion: " + sentence);
    }

    Rule[] irs = oreader.getIRs();
    String[] irTypes = oreader.getIRTypes();
    Term[] rids = oreader.getRIDs();

    Rule[] configs = oreader.getConfigs();
    // IRs are added first and configs only if every IR succeeded. Either failure becomes an Error.
    boolean success = addIRs(irs, rids, fid, context, irTypes);

    if (success)
      success = addConfigs(configs);

    if (!success)
      throw new Error("failed to make assertions.");
  }

  // ****************************************************************

  private void handle_constraint_facts(Structure clause, Object context) 
    throws QueryFailed
  {
    Structure sentence;

    // The constraint fact carries the FID of an already stored sentence as argument 0.
    Structure fid = (Structure)clause.arg(0);
    Integer fidNum = (Integer)fid.arg(0);
    sentence = utils.getForm(fidNum);

    if (sentence == null)
      throw new Error("Could not find formula for: " + fid);
    
    Object ctx = null;
    // The context is looked up by the bare FID number, and the base context is used when none is
    // found.
    ctx = utils.getCtx(fidNum);
    
    Term theCtx;
    if (ctx == null) {
      theCtx = OMSRefs.baseCtx;
    } else {
      theCtx = cxsb.toTerm(ctx);
    }

    // Clears the FID's stored data so the constraint reading replaces it.
    odeleter.clearFID(fidNum);

    // - read sentence in the given context
    oreader.setInput(sentence, fid); // flush the oreader*
    oreader.setContext(theCtx);

    // The stored sentence is re-read as a constraint in its context; failures raise Errors as in
    // handle_def_facts.
    if (!oreader.readAsConstraint()) {
      Throwable re = oreader.getThrown();
      if (re != null) {
        throw new Error("OMSReader failed to read as constraint: " 
              + sentence + "\nNoted the following: " + 
              re); 
      }

      throw new Error("Failed to read as constraint: " + sentence);
    }

    Rule[] irs = oreader.getIRs();
    String[] irTypes = oreader.getIRTypes();
    Term[] rids = oreader.getRIDs();

    Rule[] configs = oreader.getConfigs();

    // The caller's context is passed on, and configs follow only after all IRs succeed.
    boolean success = addIRs(irs, rids, fid, context, irTypes);
    if (success) 
      success = addConfigs(configs);
    if (!success) 
      throw new Error("failed to make assertions.");
  }

  // ****************************************************************
  private void handle_axiom_facts (Structure clause)
    throws QueryFailed
  {
  }

  // ****************************************************************

  public boolean addConfigs(Object[] configs)
    throws QueryFailed
  {
    // A null array is a no-op success. Each element must be a Structure.
    if (configs == null)
      return (true);

    for (int i = 0; i < configs.length; i++) {
      if (!(addConfig((Structure)configs[i])))
	return (false);
    }
    return (true);
  }

  public boolean addConfigs(Rule[] configs)
    throws QueryFailed
  {
    if (configs == null)
      return (true);

    for (int i = 0; i < configs.length; i++) {
      // Each rule is converted to a Structure first; a false result is raised as an Error naming
      // the rule.
      if (!(addConfig((Structure)cxsb.toXSB(configs[i]))))
	throw new Error("ConvertXSB.toXSB failed on " + configs[i]);
    }
    return (true);
  }

  public boolean addConfig (Structure config) 
    throws QueryFailed
  {
    // Stores the config and clears tables. A dependency fact is then checked for a cycle that
    // needs tabling.
    debugMsg("  ", config);
    utils.add(config);
    abolish_tables();

    if (utils.isDepFact(config))
      handle_pred_dep(config);
    return(true);
  }

  private void handle_pred_dep(Structure cfussDep) 
    throws QueryFailed
  {
    // Nothing is done unless depCycleNT reports a dependency cycle.
    if (!utils.depCycleNT(cfussDep)) {
      // no dep cycle through negation/tabling: nothing to do
    } else {
      
      String pred = (String)utils.getDepPredArg(cfussDep);
      List dargs = utils.getDepArgs(cfussDep);
      // The arity is the length of the dependency's argument list; two arguments give pred/2.
      Integer arity = new Integer(dargs.length());
      
      // A predicate that cannot be tabled, which is only a KB builtin, stops the addition with an
      // Error.
      if (table(pred, arity))
	redefine(pred, arity);
      else {
	String msg = "Failed to table " + pred + "/" + arity + 
	  " for a dep cycle.";
	System.out.println("## " + msg);
	throw new Error(msg);
      }
    }
  }

  // tables pred/arity unless it is a KB builtin; returns true if the
  // predicate ends up tabled
  private boolean table(String pred, Integer arity)
    throws QueryFailed
  {
    // The oms_is_tabled marker is keyed by name only, so hasDynDef checks the arity as well.
    Structure qterm = new Structure("oms_is_tabled", pred);

    // Already tabled with a dynamic definition: returns true and adds nothing.
    if (utils.isTrue(qterm) && utils.hasDynDef(pred, arity))
      return (true);
    else if (utils.hasKBPropBI(pred))
      // knowledge base builtin's can't be tabled.
      return (false);
    else {
      Structure pred_arity = new Structure("/", pred, arity);
      Structure conf = new Structure("table", pred_arity);
      debugMsg("  --", conf);
      debugMsg("  --", qterm);
      // Stores table(pred/arity) and the marker directly through utils.add, so no tables are
      // cleared here.
      utils.add(conf);
      utils.add(qterm);
      return (true);
    }
  }

  // ****************************************************************

  private void abolish_tables() {
    // A failure here is only printed, and the addition goes on.
    try {
      utils.call(abolishTablesStruct);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // ****************************************************************

  private void redefine(String predName, Integer arity)
    throws QueryFailed
  {
    // Asks the engine to re-establish pred/arity as tabled.
    Structure qterm = new Structure("oms_table_existing", predName, arity);
    utils.call(qterm);

    // With the kb.bootstrap property set, a bootstrap symbol causes the bootstrap file to be
    // consulted again.
    if (KBProperties.getBoolean("kb.bootstrap")) {
      Structure b = new Structure("bs_sym", predName);
      if (utils.isTrue(b)) {
	utils.call(new Structure("consult", "bootstrap"));
      }
    }
  }

  // ****************************************************************

  private void debugMsg(Object msg) {
    // Prints the message without a heading.
    debugMsg(null, msg);
  }

  // ****************************************************************

  private void debugMsg (String heading, Object msg) {
    // Prints nothing unless the static debug flag is set. A heading is printed on the same line,
    // before the message.
    if (!debug)
      return;

    if (heading != null)
      System.out.print(heading);
    System.out.println(msg.toString());
  }

  // ****************************************************************

  private void done_time(String s, long start) {
    // Prints the label if one is given, then the milliseconds elapsed since start.
    long end = System.currentTimeMillis();
    if (s != null)
      System.out.println("    done " + s);
    System.out.println("      time: " + (end - start));
  }
 
  public void setDebug(boolean b) {
    // Also sets the deleter's debug output; the static flag applies to every OMSAdder.
    debug = b;
    odeleter.setDebug(b);
  }

}

package com.kb.oms;

import com.kb.client_server.Answers;
import com.kb.client_server.QueryFailed;
import com.kb.xsb.List;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import java.io.Serializable;
import java.util.ArrayList;

/** 
 * Handles removal of objects, configs, etc from the OMS.
 */

public class OMSDeleter implements Serializable {

    /**
     * Static, so setDebug on any instance switches debug output for every OMSDeleter.
     */
    private static boolean debug = false; // true->lots of debug info to screen
    /**
     * Shared wildcard variables for query and delete patterns; each pattern below uses any one of
     * them at most once.
     */
    private static Variable anonVar1 = new Variable(),
                            anonVar2 = new Variable(),
                            anonVar3 = new Variable(),
                            anonVar4 = new Variable(),
                            anonVar5 = new Variable(),
                            anonVar6 = new Variable(),
                            X        = new Variable("X");
    /**
     * Query variable list for lookups that bind X; getFirst and getAnswers read back the X
     * binding.
     */
    private static Variable[] xVars = { X };
    private final OMSAPI    oms;
    private final OMSUtils utils;

    public OMSDeleter(OMSAPI oms) {
	this.oms  = oms;
	utils = new OMSUtils(oms);
    }

    /**
     * Clear a symbol from your oms.  Deletes the FIDs that use the
     * symbol, clears its KB config info and unregisters it.
     */

    public boolean deleteSymbol(String symbol) throws QueryFailed {
	boolean removeKBEN = false; 
	// Both type checks run before any fact is deleted, while the symbol's own type facts are still
	// present.
	final boolean isa = utils.isa(symbol,"functorSym");
	if (isa) {
	    removeKBEN = !utils.isa(symbol,"nonTemporalPred");
	} 

	// Every FID that uses the symbol is deleted before its configs and registration are removed.
	Integer[] uses = utils.getUses(symbol);
	for (int i=0; i < uses.length; ++i) {
	    deleteFID(uses[i]);
	}	
	if (isa) {
	    clear_kb_configs(symbol);
	    if (removeKBEN) {
		// Only for functor symbols that are not nonTemporalPred; matches any _kben_<symbol> fact
		// of arity 2.
		utils.delete(
		 new Structure("_kben_"+symbol, anonVar1, anonVar2));
	    }
	}
	// The result is ignored, so a symbol that was never registered still yields true.
	unregister_symbol(symbol);
	abolish_tables();
	// Always true here; failures reach the caller only as QueryFailed.
	return true;
    }

    private void clear_kb_configs(String symbol) throws QueryFailed {
	// nam matches symbol/Arity for any arity, so configs for every arity of the symbol are
	// cleared.
	Structure nam  = new Structure("/", symbol, anonVar2),
	          idb  = new Structure("kbprop", 
			      new Structure("/",X,anonVar1),
			      new Structure("idb", nam)),
		  result;
	Object      predID = utils.getFirst(idb,xVars);

	// No idb kbprop means the symbol is not a predicate; its config may instead be a function one.
	if (predID == null) {
	    clear_fun_configs(symbol,nam);
	    return;
	} 
	utils.delete(idb);
	// Get all EDB facts
	Structure edb = new Structure("kbprop", 
			      new Structure("/",X,anonVar1),
			      new Structure("edb", nam));
	// Each EDB id's dependencies are dropped before the edb kbprop facts themselves.
	Answers ans = utils.getAnswers(edb,xVars);
	for (int i=0; i < ans.numAnswers(); ++i) {
	    Object edbID = ans.answer(i,0);
	    del_dirs(new Structure("/",edbID,anonVar1));
	    del_deps(edbID);
	}
	utils.delete(edb);
	// Delete remaining config facts
	Structure nam2arity = new Structure("/",predID,anonVar1);
	del_dirs(nam2arity);
        utils.delete(
	   new Structure("kbarg", nam2arity, anonVar2, anonVar3));
	utils.delete(
	   new Structure("oms_is_tabled", predID));
	
	// Get rid of IsaOne rule for the predicate
	nam = new Structure("isa1_rule_for", symbol , X);
	// X binds to the rule term itself; that term is deleted first, then the isa1_rule_for fact
	// that points to it.
	result = (Structure)utils.getFirst(nam,xVars);
	if (result != null) {
	    utils.delete(result);
	}
	utils.delete(nam);
	// Get rid of EDBRule for the predicate
	nam = new Structure("edbrule_for", symbol , X);
	result = (Structure)utils.getFirst(nam,xVars);
	if (result != null) {
	    utils.delete(result);
	}
	utils.delete(nam);
	// Dependencies of the predicate go last, after all its config facts are gone.
	del_deps(predID);
	abolish_tables();
	return;
    }

    /**
     * oms_dep facts have seven arguments; this removes those with pred in the first or the third
     * position.
     */
    private void del_deps(Object pred) throws QueryFailed {
	Object[] head, tail;
	head = new Object[] {pred, anonVar1, anonVar2, anonVar3, 
			     anonVar4, anonVar5, anonVar6};
	tail = new Object[] {anonVar1, anonVar2, pred,
			     anonVar3, anonVar4, anonVar5, anonVar6};
	utils.delete(new Structure("oms_dep",head));
	utils.delete(new Structure("oms_dep",tail));
    }

    private void del_dirs(Structure directivePattern) throws QueryFailed {
	System.out.println("### Need to add deletion for directives");
    }

    /**
     * Called only when no idb kbprop exists; returns at once if there is no fun kbprop either.
     */
    private void clear_fun_configs(String symbol, Structure nam) 
    throws   QueryFailed {
	Structure fun  = new Structure("kbprop", 
			      new Structure("/",X,anonVar1),
			      new Structure("fun", nam));
	Object    funID  = utils.getFirst(fun,xVars);
	if (funID == null) {
	    return;
	} 
	utils.delete(fun);
	Structure fun2arity = new Structure("/",funID,anonVar1);
        utils.delete(
	  new Structure("kbarg", fun2arity, anonVar2, anonVar3));
        utils.delete(
	  new Structure("kbret", fun2arity, anonVar2));
	abolish_tables();
	return;
    }

    /**
     * Remove a FID and its associated IRs, RIDs, & compiled code.
     */

    public boolean deleteFromOMS(Structure formula) 
      throws QueryFailed {
	debugMsg("Deleting formula: ", formula);

	Integer fid = null;

	// A fid(N) term gives its FID directly; any other formula is looked up.
	if (OMSUtils.isFID(formula)) {
	    fid = (Integer)formula.arg(0);
	} else {
	    fid = utils.getFID(formula);
	}
	// A formula with no FID has nothing stored, which counts as success.
	if (fid != null) {
	    return deleteFID(fid);
	} else {
	    return true;
	}
    }

    /**
     * Removes compiled IRs, m-code for a FID,
     * & references to fidFor(_) terms.
     */
    public boolean deleteFID(Integer fid) throws QueryFailed {
	debugMsg("Deleting fid: ", fid);
	// If clearing fails, fidFor facts and m-code stay in place.
	if (!clearFID(fid)) {
	    return false;
	}
	Structure q = new Structure("fidFor", fid, anonVar1);
	utils.delete(q);
	// Delete m-code if it exists
	Structure omscall = new Structure("fid", fid);
	Structure[] mcode = utils.getMCode(omscall);
	// A null result means no m-code; both branches return true.
	if (mcode != null) {
	    for (int i=0; i < mcode.length; i++) {
		utils.delete(mcode[i]);
	    }
	    return true;
	} else {
	    return true;
	}
    }

    /**
     * Removes compiled IRs for a FID.  Also removes
     * accompanying s2f facts.
     */
    public boolean clearFID(Integer fid) throws QueryFailed {
	debugMsg("Clearing fid: ", fid);
	// fid(N) is the key that clearIRs, oms_s2f and getMCode all match on.
	Structure keyId = new Structure("fid", fid);
	// Delete IRs if they exist
	if (!clearIRs(keyId)) {
	    return false;
	}
	
	// Clear s2f facts that refer to the FID; they need not exist.
	Object[] argArr = new Object[] { anonVar1, anonVar2, anonVar3, 
					 keyId        };
	Structure s2f = new Structure("oms_s2f", argArr);
	utils.delete(s2f);
	abolish_tables();
	return true;
    }

    public boolean deleteIR(Structure ir) throws QueryFailed {
	return del_ir(ir, false, null);
    }

    /**
     * Deletes a single IR specified by irSpec together with its
     * dependencies, RID references and variable map.  In dependency
     * mode the head predicate is collected in lossale instead of
     * being updated at once.
     */
    private boolean del_ir(Structure irSpec, 
			   boolean dependencyMode, ArrayList lossale) 
    throws QueryFailed {
	debugMsg("deleting IR: ", irSpec);
	Structure ir = utils.getIR(irSpec);
	if (ir == null) {
	    return false;
	}
	Object pred  = null;
	// irSpec is rid(N); its first argument is the RID id used in every pattern below.
	Object ridID = irSpec.arg(0);
	// Taken before the delete; the in-memory ir is still read below once its stored fact is gone.
	Object createRule = ir.functor();
	utils.delete(ir);
	// Delete IR dependencies
	Object[] c = new Object[] { anonVar1, anonVar2, anonVar3, anonVar4,
				    anonVar5, anonVar6, ridID           };
	// oms_dep facts whose seventh argument is this RID.
	utils.delete(new Structure("oms_dep",c));
	// For a :- IR no head predicate is updated; otherwise only a compound head has its functor
	// recorded.
	if (!createRule.equals(":-")) {
	    pred = ir.arg(0);
	    if (pred instanceof Structure) {
		pred = ((Structure)pred).functor();
		// Update the head predicate now, or collect it
		// on the lossale list in dependency mode.
		if (!dependencyMode) {
		    update_upd_dep(pred);
		} else {
		    // The list holds each predicate once, so clearIRs updates it a single time.
		    if (!lossale.contains(pred)) {
			lossale.add(pred);
		    }
		}
	    }
	}
	// Delete impl/ridFor
	Structure q = new Structure("implRule", anonVar1, ridID, anonVar2);
	utils.delete(q);
	q = new Structure("ridFor", ridID, anonVar1);
	utils.delete(q);
	q = new Structure("oms_vmap", anonVar1, anonVar2, irSpec);
	utils.delete(q);
	abolish_tables();
	// Runs after the IR and its references are gone; the schema case deletes further FIDs
	// recursively through deleteFID.
	if (createRule.equals("schema_EDB")) { 
	    handle_schema_facts(ir,irSpec);
	} else if (createRule.equals("def_EDB")) {
	    handle_def_facts(ir,irSpec);
	}
	return true;
    }

    /**
     * Deletes the entries that oms_update_upd_dep reports
     * for the deletion of pred.
     */
    private void update_upd_dep(Object pred) throws QueryFailed {
	Structure sch = new Structure("cc", "sch");
	// Query oms_update_upd_dep(cc(sch), del, pred, X); X binds to a list of terms, each deleted.
	Object[] c = new Object[] { sch, "del", pred, X };
	Structure q = new Structure("oms_update_upd_dep", c);
	List gainsale = utils.getList(q,xVars);
	// Reference comparison against the shared empty-list constant.
	if (gainsale != OMSUtils.EMPTY_LIST) {
	    Object[] check = gainsale.toArray();
	    for (int i=0; i < check.length; i++) {
		utils.delete((Structure)check[i]);
	    }
	}
    }

    /**
     * Deletes the FIDs listed as instantiations of the schema in
     * the oms_sch_insts table and removes the oms_s2f fact
     * for the schema.
     */
    private void handle_schema_facts(Structure ir, Structure irSpec) 
    throws   QueryFailed {
	Object pred = ((Structure)ir.arg(0)).functor();
	// X binds to a list of fid(N) terms; each argument is cast to Integer.
	Structure q = new Structure("oms_sch_insts", pred, irSpec, X);
	List results = utils.getList(q,xVars);
	if (results != OMSUtils.EMPTY_LIST) {
	    // Delete the FIDs instantiating the schema.
	    Object[] check = results.toArray();
	    for (int i=0; i < check.length; i++) {
		deleteFID((Integer)((Structure)check[i]).arg(0));
	    }
	}
	// Remove the oms_s2f fact for the schema.
	Object[] realOMSS2FArgs = 
	  new Object[] { pred, anonVar1, irSpec, anonVar2 };
	utils.delete(new Structure("oms_s2f", realOMSS2FArgs));
    }

    /**
     * Deletion of def/2 facts is not handled yet; only a notice is printed.
     */
    private void handle_def_facts(Structure ir, Structure irSpec) {
	System.out.println();
	System.out.println("###");
	System.out.println("#### Still need to handle def/2 fact deletions.");
	System.out.println("###");
	System.out.println();
    }

    /**
     * Deletes all IRs that match preIR, then updates
     * the predicates that depended on them.
     */
    public boolean clearIRs(Structure preIR) throws QueryFailed {
	debugMsg("clearIRs: ", preIR);

	Integer[] ridIDs = utils.getRIDs(preIR);
	// Dependency mode defers head-predicate updates until every matching IR is deleted, so each
	// predicate is updated once.
	ArrayList losers = new ArrayList();
	for (int i=0; i < ridIDs.length; i++) {
	    // The per-IR result is ignored; an IR missing at lookup is skipped.
	    del_ir(new Structure("rid",ridIDs[i]), true, losers);
	}
	int n = losers.size();
	for (int i=0; i < n; i++) {
	    update_upd_dep(losers.get(i));
	}
	// Always true in this method.
	return true;
    }

    /**
     * Removes the registered predicate description of the symbol
     * from the system.
     */

    private boolean unregister_symbol(String the_name) 
    throws    QueryFailed {
	Structure symDb = new Structure("symbols.db", the_name);
	// Returns false, deleting nothing, when no symbols.db fact exists for the name.
	if (!utils.isTrue(symDb)) {
	    return false;
	}
	utils.delete(symDb);
	return true;
    }

    /**
     * Zero-argument goal, built once and shared by all instances.
     */
    private final static Structure ab_st = 
           new Structure("abolish_all_tables", new Object[] {});

    private void abolish_tables() 
    { try { utils.call(ab_st); } 
      catch (Exception e) { e.printStackTrace(); } 
    }
    
    private void debugMsg(String s, Object o) {
	if (!debug) {
	    return;
	}
	if (s != null) {
	    System.out.print(s);
	}
	// o must be non-null whenever debug is on.
	System.out.println(o.toString());
    }
    private void debugMsg(Object o) {
	debugMsg(null,o);
    }

    public void setDebug(boolean flag) { debug = flag; }

} // end class OMSDeleter

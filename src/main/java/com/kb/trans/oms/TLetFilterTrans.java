/*
 * Rewrites the formula base so that transitiveBP declarations become explicit rules. This happens
 * only when the CST defines both transitiveBP and transitiveClosure, transitiveBP has instances,
 * and OMS reports closure pairs. It first deletes the formulas recorded as transitiveBP schema
 * instances. It then adds a transitivity rule for each qualifying transitiveBP predicate, plus
 * recursive and base rules for each closure predicate. The closure pairs come from an XSB query
 * through OMSUtils and are kept as parallel name arrays.
 */
package com.kb.trans.oms;

import com.kb.client_server.Answers;
import com.kb.logic.Formula;
import com.kb.logic.FunctionTerm;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Term;
import com.kb.oms.OMSUtils;
import com.kb.trans.TransError;
import com.kb.trans.TransRule;
import com.kb.trans.script.Translet;
import com.kb.util.ArrayUtils;
import com.kb.xsb.List;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import java.util.ArrayList;

/**
 * Replaces transitiveBP schema instances by explicit transitivity rules
 * and adds rules for the transitive closure predicates.
 */

public class TLetFilterTrans extends Translet {
    /**
     * Shared unbound XSB variables; X is the one whose bindings clear_sch_insts collects, and
     * freeVar1 fills the query argument it does not collect.
     */
    private static final Variable freeVar1 = new Variable();
    private static final Variable freeVar2 = new Variable();
    private static final Variable freeVar3 = new Variable();
    private static final Variable freeVar4 = new Variable();
    private static final Variable X = new Variable("X");
    private static final Variable[] fv_X = { X };
    private final OMSTrans otrans;
    private final OMSUtils utils;
    private final ConvertXSB cxsb; 

    public TLetFilterTrans(OMSTrans ts) {
	super(ts);
	otrans = ts;
	utils = ts.getOMSUtils();
	cxsb = new ConvertXSB(otrans.getCST());
    }

    public void trans() throws Throwable {
	filter_transitive();
    }

    /**
     * requires that CST is set before calling
     */
    private void filter_transitive() {
	Predicate tbp_pred = getTR().getCST().getPred("transitiveBP");
	if (getTR().getCST().getPred("transitiveClosure")==null || tbp_pred==null)
	    return;
	Term[] tbps = getIT().allExtent(tbp_pred);
	if (tbps==null || tbps.length==0)
	    return;
	// tc_pairs[0] holds closure predicate names, and tc_pairs[1] holds the base predicate name at
	// the same index.
	String[][] tc_pairs = get_tcps();
	if (tc_pairs==null || tc_pairs[0].length==0)
	    return; // no point
	// Old schema-instance formulas are deleted before any new rules are added.
	clear_sch_insts();
	for (int i = 0; i < tbps.length; i++) {
	    if (!(tbps[i] instanceof Predicate))
		continue;
	    Predicate pp = (Predicate) tbps[i];
	    // Predicates that are themselves closure predicates, system-defined or PO extensions get
	    // no transitivity rule.
	    if (!ArrayUtils.contains(tc_pairs[0], pp.name())&&!otrans.isSysDefPred(pp)&&!otrans.isPOExtension(pp)) 
		add_trans(pp);
	}
	// The closure predicate with the same name as the one returned by getSupTCPred gets no rules
	// here.
	String stcps_name = otrans.getSupTCPred().name();
	for (int i = 0; i < tc_pairs[0].length;  i++) {
	    if (tc_pairs[0][i].equals(stcps_name))
		continue;
	    add_tc(tc_pairs[0][i], tc_pairs[1][i]);
	}
    }

    /**
     * A missing closure predicate is skipped silently; a missing or non-binary base predicate, or
     * a non-binary closure predicate, is skipped with a warning.
     */
    private void add_tc(String tname, String bname) {
	Predicate tc_pred = getCST().getPred(tname);
	Predicate base_pred = getCST().getPred(bname);
	if (tc_pred == null)
	    return;
	if (base_pred == null) {
	    getTR().warn("no pred for tc base pred "+bname);
	    return;
	}
	if (tc_pred.arity()!=2) {
	    getTR().warn("need binary pred for tc: "+tc_pred.descString());
	    return;
	}
	if (base_pred.arity()!=2) {
	    getTR().warn("need binary pred for base of tc: "+base_pred.descString());
	    return;
	}
	// Builds tc(X,Y) :- tc(X,Z), base(Z,Y) and tc(X,Y) :- base(X,Y); for the names anc and parent
	// this gives anc(X,Y) :- anc(X,Z), parent(Z,Y) and anc(X,Y) :- parent(X,Y).
	com.kb.logic.Variable m = new com.kb.logic.Variable("X");
	com.kb.logic.Variable n = new com.kb.logic.Variable("Y");
	com.kb.logic.Variable o = new com.kb.logic.Variable("Z");
	com.kb.logic.Variable[] mn_vars = { m, n };
	com.kb.logic.Variable[] mo_vars = { m, o };
	com.kb.logic.Variable[] on_vars = { o, n };
	Literal l0 = new Literal(tc_pred, mn_vars);
	Literal l1 = new Literal(tc_pred, mo_vars);
	Literal l2 = new Literal(base_pred, on_vars);
	TransRule rule1 = new TransRule(l0, new Literal[] { l1, l2 });
	// The base rule works on a deep copy of the head, so it shares no literal with the recursive
	// rule, and its body reuses the copy's arguments, so head and body share X and Y.
	Literal l00 = (Literal) l0.deepClone();
	Literal l01 = new Literal(base_pred, l00.args());
	TransRule rule2 = new TransRule(l00, new Literal[] { l01 });
	fb_add(rule1, "trans closure recursive rule");
	fb_add(rule2, "trans closure base rule");
    }

    private void add_trans(Predicate pp) {
	if (pp.arity()!=2)
	    getTR().warn("need binary pred: "+pp.descString());
	// Adds the rule pp(X,Y) :- pp(X,Z), pp(Z,Y).
	com.kb.logic.Variable m = new com.kb.logic.Variable("X");
	com.kb.logic.Variable n = new com.kb.logic.Variable("Y");
	com.kb.logic.Variable o = new com.kb.logic.Variable("Z");
	com.kb.logic.Variable[] mn_vars = { m, n };
	com.kb.logic.Variable[] mo_vars = { m, o };
	com.kb.logic.Variable[] on_vars = { o, n };
	Literal l0 = new Literal(pp, mn_vars);
	Literal l1 = new Literal(pp, mo_vars);
	Literal l2 = new Literal(pp, on_vars);
	TransRule rule1 = new TransRule(l0, new Literal[] { l1, l2 });
	fb_add(rule1, "trans bp");
    }

    private void clear_sch_insts() {
	// Collects every X bound by oms_sch_insts(transitiveBP, _, X); each binding is converted to a
	// function term id and then mapped to the ids of the formulas it produced.
	Structure query = new Structure("oms_sch_insts","transitiveBP",freeVar1,X);
	List insts;
	try {
	    insts = utils.getList(query,fv_X);
	    if (insts==OMSUtils.EMPTY_LIST) {
		otrans.warn("No transitiveBP insts fids from query "+query);
		return;
	    }
	    Object[] fids_objs = insts.toArray();
	    for (int i = 0; i < fids_objs.length; i++) {
		FunctionTerm fid = ((FunctionTerm) cxsb.genFTerm((Structure) fids_objs[i])); 
		FunctionTerm[] cids_arr = otrans.getCIDs(fid); 
		if (cids_arr==null || cids_arr.length == 0) {
		    otrans.warn("no cids for transitiveBP schema inst fid: "+fids_objs[i]+" (Term version: "+fid+")");
		    continue;
		}
		for (int j = 0; j < cids_arr.length; j++) {
		    // Ids with no formula in the base are skipped, and each formula that is found is
		    // deleted.
		    Formula op = (Formula) getFB().formulaForId(cids_arr[j]);
		    if (op==null)
			continue;
		    fb_del(op, "transitiveBP/TC redundancy");
		}
	    }

	} catch (Exception e) { 
	    e.printStackTrace();
	    // Any failure while querying or converting stops the translation with an Error.
	    throw new Error("Caught: "+e);
	}

    }

    private String[][] get_tcps() {
	// Uses the first arity reported for transitiveClosure and asks only for the first two
	// arguments.
	Variable[] var_arr = xsb_vars(utils.getKBPropArities("transitiveClosure", "idb")[0]);
	Structure q = new Structure("transitiveClosure",var_arr);
	Answers ans = null;
	try {
	    ans = utils.getAnswers(q,new Variable[] { var_arr[0], var_arr[1] });
	} catch (Exception e) { 
	    e.printStackTrace();
	    throw new TransError("Caught during an OMS query: "+e);
	}
	ArrayList keys = new ArrayList(), vals = new ArrayList();
	final int num_ans = ans.numAnswers();
	for (int i = 0; i < num_ans; i++) {
	    Object k = ans.answer(i,0), v = ans.answer(i,1);
	    if (!(k instanceof String))
		continue;
	    if (!(v instanceof String))
		continue;
	    // Non-string answers are dropped and only the first base per closure name is kept.
	    // Example: the answers (t1,b1), (t1,b2), (t2,b3) give keys [t1,t2] and values [b1,b3].
	    if (keys.contains(k))
		continue;
	    keys.add(k);
	    vals.add(v);
	}
	String[] keys_arr = new String[keys.size()];
	String[] vals_arr = new String[vals.size()];
	keys.toArray(keys_arr); vals.toArray(vals_arr);
	return new String[][] { keys_arr, vals_arr };
    }

    /**
     * One fresh unnamed XSB variable per argument; arity 0 gives an empty array.
     */
    private Variable[] xsb_vars(int arity) {
	Variable[] ret = new Variable[arity];
	for (int i = 0; i < ret.length; i++)
	    ret[i] = new Variable();
	return ret;
    }

}

package com.kb.trans.util;

import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Term;
import com.kb.logic.depgraph.DGEdge;
import com.kb.logic.depgraph.StratAction;

import java.util.Hashtable;

/** A StratAction that handles a list of formulas which define a set of 
 * predicate/functions. The default criterion of a formula to be broken is
 * that one of its conclusions refer to one of the input functions here.
 * Formulas that are not for target functions are not broken here.
 * At most 30 distinct formulas are returned. */

public class ConcSA implements StratAction {
    /**
     * Shared scratch buffer; results are copied out, so callers never hold it.
     */
    private final Formula [] FORM_BUF = new Formula[30];
    private final int BUF_MAX_IND = FORM_BUF.length - 1;

    private Hashtable targs_ht;
    private String the_name;

    public ConcSA(Term[] targets) { this(targets, "target conclusion"); }
    public ConcSA(Term[] targets, String the_name) {
	this.the_name = the_name;
	// Load factor 1.0 with capacity equal to the target count holds all targets without rehashing.
	targs_ht = new Hashtable(targets.length, 1.0f); 
	for (int i = 0; i < targets.length; i++)
	    targs_ht.put(targets[i], targets[i]);
    }

    public String name() { return the_name; }

    public Formula[] breakCycle(DGEdge[] edges) {
	int tind = -1;
	edge_loop:
	for (int i = 0; i < edges.length; i++) {
	    Formula edf = edges[i].getFormula();
	    Literal [] conc_arr = edf.conclusions();
	    for (int cidx = 0; cidx < conc_arr.length; cidx++) {
		// One matching conclusion is enough; the remaining conclusions of that formula are not
		// examined.
		if (targs_ht.containsKey(conc_arr[cidx].functor())) {
		    // check to see if f is a repetetion and dont add if it is
		    for (int j = 0; j <= tind; j++)
			if (edf.equals(FORM_BUF[j])) continue edge_loop;
		    // Repeats are compared with equals, unlike ConcBSA's identity check.
		    FORM_BUF[++tind] = edf;
		    // Stops after the 30th formula; later matching edges are dropped.
		    if (tind >= BUF_MAX_IND) break edge_loop;
		    continue edge_loop;
		}
	    }
	}
	int n_to_break = tind + 1;
	// Null rather than an empty array when nothing matched.
	if (n_to_break == 0) return null;
	Formula [] n_res = new Formula[n_to_break];
	System.arraycopy(FORM_BUF, 0, n_res, 0, n_to_break);
	return n_res;
    }
}

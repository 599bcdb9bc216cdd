package com.kb.trans.util;

import com.kb.logic.Formula;
import com.kb.logic.Rule;
import com.kb.logic.Term;
import com.kb.logic.depgraph.DGEdge;
import com.kb.logic.depgraph.StratAction;

import java.util.Hashtable;

/** A StratAction that breaks cycles at the rules whose head functor is one of
 * a set of target functions. At most 30 distinct rules are returned. */
public class ConcBSA implements StratAction {

    /**
     * Scratch buffer shared by all calls on this instance, so breakCycle must not run
     * concurrently; its length caps the result at 30.
     */
    private final Rule [] RULE_BUF = new Rule[30];
    private final int BUF_MAX_IND = RULE_BUF.length - 1;

    private Hashtable targs_ht;
    private String the_name;

    public ConcBSA(Term[] targets) { this(targets, "target conclusion, non-var args"); }
    public ConcBSA(Term[] targets, String the_name) {
	this.the_name = the_name;
	targs_ht = new Hashtable(targets.length); 
	for (int i = 0; i < targets.length; i++)
	    targs_ht.put(targets[i], targets[i]);
    }

    public String name() { return the_name; }

    public Formula[] breakCycle(DGEdge[] edges) {
	int tind = -1;
	edge_loop:
	for (int i = 0; i < edges.length; i++) {
	    Formula edf = edges[i].getFormula();
	    if (edf instanceof Rule) {
		// Only Rule edges are considered, matched on head functor; other formulas are never broken
		// here.
		if (targs_ht.containsKey(((Rule)edf).headFunct())) {
		    // check to see if f is a repetetion and dont add if it is
		    for (int j = 0; j <= tind; j++)
			if (edf == RULE_BUF[j]) continue edge_loop;
		    // Repeats are detected by identity, not equals.
		    RULE_BUF[++tind] = (Rule)edf;
		    if (tind >= BUF_MAX_IND) break;
		}
	    }
	}
	int n_to_break = tind + 1;
	// Null, not an empty array, when no edge matched.
	if (n_to_break == 0) return null;
	Rule [] n_res = new Rule[n_to_break];
	System.arraycopy(RULE_BUF, 0, n_res, 0, n_to_break);
	return n_res;
    }
}

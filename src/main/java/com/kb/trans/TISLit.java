/*
 * Builds a four-argument TIS_PRED literal from start and end variables, a minmax term and a result
 * variable.
 */
package com.kb.trans;

import com.kb.logic.Term;
import com.kb.logic.Variable;

public class TISLit extends BuiltInLit {
    public TISLit(Variable start, Variable end, Term minmax,
		  Variable result) {
	super(BuiltInPred.TIS_PRED, start, end, minmax, result);
    }
    
    /**
     * Arguments are numbered from 1, so this is the minmax term.
     */
    public Term getGoal() {
	return argAt(3);
    }
}

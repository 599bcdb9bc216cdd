package com.kb.trans.util;

import com.kb.logic.Formula;
import com.kb.logic.Rule;
import com.kb.trans.ConjPred;
import com.kb.trans.DisjPred;

/**
 * Implements filter which filter out any conjunctive ( <code>ConjPred</code>)
 * and disjunctive ( <code>DisjPred</code>) rules.
 * 
 */
public class FilterConn implements FormulaFilter {

	/**
	 * Determines whether the given formula f is a conjunctive or disjunctive
	 * rule.
	 * 
	 * @return 1 indicates filtered; 2 indicates passed.
	 */
	public int judge(Formula f, Formula another) {
		// if it is not a rule, pass.
		if (!(f instanceof Rule))
			return 2;
		else
			// conclusion must be a literal.
			return ((Rule) f).conclusion().functor() instanceof ConjPred
					|| ((Rule) f).conclusion().functor() instanceof DisjPred ? 1
					: 2;
	}
	
}

package com.kb.trans.util;

import com.kb.logic.Formula;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Term;
import com.kb.logic.util.IsaTable;

/**
 * Returns true if the given <code>Formula</code> is a rule belonging to the
 * given type of predicates.
 * 
 */
public class FilterPredTypes implements FormulaFilter {

	/** The predicate type table used to test the given pred types. */
	private IsaTable the_it;

	/** The predicate types. */
	private Term[] the_ts;

	/**
	 * Creates an instance of this FilterPredTypes.
	 */
	public FilterPredTypes(IsaTable it, Term[] tarr) {
		// The type array is kept by reference, not copied. An empty array makes every formula
		// pass.
		the_it = it;
		the_ts = tarr;
	}

	/**
	 * Determines whether the given formula f is a rule whose conclusion
	 * predicate is one of the given types.
	 * 
	 * @return 1 if the conclusion predicate is of a given type, 2 otherwise.
	 */
	public int judge(Formula f, Formula c) {

		// If it is not a rule, pass.
		if (!(f instanceof Rule))
			return 2;

		// Checks the conclusion's functor.
		Term t = ((Rule) f).conclusion().functor();
		// A rule whose conclusion functor is not a Predicate passes without a type check.
		if (!(t instanceof Predicate))
			return 2;
		Predicate p = (Predicate) t;
		// The first type that p isa gives 1.
		for (int i = 0; i < the_ts.length; i++)
			if (the_it.isa(p, the_ts[i]))
				return 1;
			
		return 2;
	}
	
}

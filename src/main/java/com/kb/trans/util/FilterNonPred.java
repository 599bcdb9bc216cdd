package com.kb.trans.util;

import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Struct;
import com.kb.logic.Term;

/**
 * Returns 1 if the given <code>Formula</code> contains a literal whose
 * functor is not a <code>Predicate</code> at any place.
 * 
 */
public class FilterNonPred implements FormulaFilter {

	/**
	 * Determines whether any argument of the given formula f contains a
	 * literal whose functor is not a predicate.
	 * 
	 * @return 1 if formula f contains such a literal, 2 otherwise.
	 */
	public int judge(Formula f, Formula c) {

		// The formula's arguments are its literals, so a top-level literal with a non-Predicate
		// functor alone gives 1.
		int len = f.length();
		for (int i = 1; i <= len; i++) {
			Term arg = f.argAt(i);
			if (this.has_nplf(arg))
				return 1;
		}
		return 2;
	}

	private boolean has_nplf(Term t) {
		if (!(t instanceof Struct))
			return false;
		Struct s = (Struct) t;
		Term f = s.functor();
		// Nested literals inside arguments, and Struct functors, are searched recursively.
		if (s instanceof Literal && !(f instanceof Predicate)
				|| f instanceof Struct && this.has_nplf(f))
			return true;
		int len = s.length();
		for (int i = 1; i <= len; i++)
			if (this.has_nplf(s.argAt(i)))
				return true;
		return false;
	}
}

package com.kb.trans.util;

import com.kb.logic.Formula;
import com.kb.logic.Function;
import com.kb.logic.FunctionTerm;
import com.kb.logic.Struct;
import com.kb.logic.Term;

/**
 * Returns 1 if the given <code>Formula</code> contains a function term whose
 * functor is not a <code>Function</code> at any place.
 * 
 */
public class FilterNonFunct implements FormulaFilter {

	/**
	 * Determines whether any argument of the given formula f contains a
	 * function term whose functor is not a <code>Function</code>.
	 * 
	 * @return 1 if formula f contains such a term, 2 otherwise.
	 */
	public int judge(Formula f, Formula c) {

		int len = f.length();
		for (int i = 1; i <= len; i++) {
			Term arg = f.argAt(i);
			if (this.has_nfftf(arg))
				return 1;
		}
		return 2;
	}

	private boolean has_nfftf(Term t) {
		// Variables and other non-Struct terms cannot contain a function term.
		if (!(t instanceof Struct))
			return false;
		
		Struct s = (Struct) t;
		Term f = s.functor();

		// The functor is searched as well when it is itself a Struct. Recursion depth follows the
		// nesting of the term.
		if (s instanceof FunctionTerm && !(f instanceof Function)
				|| f instanceof Struct && this.has_nfftf(f))
			return true;
		int len = s.length();
		for (int i = 1; i <= len; i++)
			if (this.has_nfftf(s.argAt(i)))
				return true;
		return false;
	}
}

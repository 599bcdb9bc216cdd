package com.kb.trans.util;

import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Term;
import com.kb.logic.Variable;

/**
 * Implements filter which filters out rules with variable goals. A variable
 * goal may appear in <code>HoldsIn</code> or <code>HoldsOut</code>
 * predicates.
 * 
 */
public class FilterHoldsIn implements FormulaFilter {

	/** The utilities needed for HoldsIn/HoldsOut handling. */
	private TemporalUtils the_tfu;

	/**
	 * form, clen and alen hold per-call state set by judge. One instance must not judge two
	 * formulas concurrently.
	 */
	private Formula form;

	private int clen;

	private int alen;

	/**
	 * Creates an instance of the <code>FilterHoldsIn</code>.
	 * 
	 * @param tfo
	 *            utilities
	 */
	public FilterHoldsIn(TemporalUtils tfo) {
		the_tfu = tfo;
	}

	/**
	 * Determines whether the given formula f has a variable goal.
	 * 
	 * @return 2 the rule is accepted; 1 the rule has a variable goal
	 */
	public int judge(Formula f, Formula cl) {
		// These fields must be set before var_goal runs, because it reads them instead of taking
		// arguments.
		clen = f.concSize();
		alen = f.anteSize();
		form = f;

		if (var_goal())
			return 1;

		return 2;

	}

	/**
	 * True if any HoldsIn-type literal, in a conclusion or an antecedent, has a Variable as its
	 * goal. Literals of other types are ignored.
	 */
	private boolean var_goal() {
		Term tf;
		for (int i = 1; i <= clen; i++) {
			Literal l = form.concAt(i);
			if (the_tfu.isHIType(tf = l.functor())
					&& the_tfu.getHIGoal(l) instanceof Variable)
				return true;
		}
		tf = null;
		for (int i = 1; i <= alen; i++) {
			Literal l = form.anteAt(i);
			if (the_tfu.isHIType(tf = l.functor())
					&& the_tfu.getHIGoal(l) instanceof Variable)
				return true;
		}

		return false;
	}

	private boolean no_hi() {

		for (int i = 0; i < clen; i++)
			if (the_tfu.isHIType(form.concAt(i).functor()))
				return false;
		for (int i = 0; i < alen; i++)
			if (the_tfu.isHIType(form.anteAt(i).functor()))
				return false;
		return true;
	}

}

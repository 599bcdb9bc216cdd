package com.kb.trans.util;

import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Rule;
import com.kb.logic.Term;
import com.kb.logic.util.TermList;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Filters out any formulas that have any predicate belongs to the set given in
 * the constructor.
 * 
 */

public class FilterIfOneOf implements FormulaFilter {

	/**
	 * Subgoal selectors take the values -1, 0 and 1, and literal selectors take 0, 1 and 2.
	 * CONC_LITS and ALL_SG share the value 0.
	 */
	public static final int NEG_SG = -1;

	public static final int ALL_SG = 0;

	public static final int POS_SG = 1;

	public static final int CONC_LITS = 0;

	public static final int ANTE_LITS = 1;

	public static final int ALL_LITS = 2;

	/**
	 * predicate set. Any one of them filters out a formula.
	 */
	private final Hashtable fs_ht;

	private final ArrayList fs_lst;

	private int lit_test = CONC_LITS;

	private boolean match_any = true;

	private int sg_test = ALL_SG;

	/**
	 * Creates an instance of this <code>FilterIfOneOf</code>.
	 * 
	 * @param trms
	 *            the functor set that formula given should NOT contain any in
	 *            this set.
	 */
	public FilterIfOneOf(TermList trms) {
		this(trms.toTermArray());
	}

	public FilterIfOneOf(Term[] trms) {
		// More than 10 terms are stored in a Hashtable, otherwise in an ArrayList. Exactly one of
		// fs_ht and fs_lst is non-null.
		if (trms.length > 10) {
			fs_lst = null;
			// A capacity of length+1 with load factor 1.0 lets every term be inserted without a
			// rehash.
			fs_ht = new Hashtable(trms.length + 1, 1.0f);
			for (int i = 0; i < trms.length; i++)
				fs_ht.put(trms[i], trms[i]);
		} else {
			fs_ht = null;
			fs_lst = new ArrayList();
			for (int i = 0; i < trms.length; i++)
				fs_lst.add(trms[i]);
		}
	}

	/**
	 * Determines whether the given formula f contains one the predicate in the
	 * set.
	 * 
	 * @return FALSE (1) means formula is NOT accepted.
	 */
	public int judge(Formula f, Formula a) {
		// With match_any, one matching literal gives 1. Without it, 1 requires every tested
		// literal to match, so no tested literal also gives 1.
		boolean all_match = !match_any;

		if (lit_test == FilterIfOneOf.ALL_LITS
				|| lit_test == FilterIfOneOf.CONC_LITS) {
			int clen = f.concSize();
			for (int i = 1; i <= clen; i++) {
				Literal conc = f.concAt(i);
				if (this.matches(conc.functor())) {
					if (match_any)
						return 1;
				} else {
					if (match_any)
						all_match = false;
					else
						return 2;
				}
			}
		}
		// With CONC_LITS the antecedents are never examined.
		if (lit_test == FilterIfOneOf.CONC_LITS)
			return all_match ? 1 : 2;
		int alen = f.anteSize();
		for (int i = 1; i <= alen; i++) {
			Literal l = f.anteAt(i);
			// For a formula that is not a Rule, every antecedent is tested regardless of sg_test.
			if (sg_test == FilterIfOneOf.ALL_SG || !(f instanceof Rule)
					|| (sg_test == FilterIfOneOf.POS_SG) && l.isPos()
					|| (sg_test == FilterIfOneOf.NEG_SG) && l.isNeg()) {
				if (this.matches(l.functor())) {
					if (match_any)
						return 1;
				} else if (!match_any)
					return 2;
			}
		}
		return match_any ? 2 : 1;
	}

	/**
	 * Both lookups depend on the terms' equals, and the Hashtable also on their hashCode.
	 */
	private boolean matches(Object o) {
		return (fs_ht != null) ? fs_ht.containsKey(o) : fs_lst.contains(o);
	}

	// Config stuff follow.

	// Throws Error on invalid setting.
	public int setLiteralTest(int new_type) {
		// Setters return the previous setting, so the caller can restore it.
		if (new_type != ALL_LITS && new_type != CONC_LITS
				&& new_type != ANTE_LITS)
			throw new Error("invalid setting: " + new_type);
		int old_type = lit_test;
		lit_test = new_type;
		return old_type;
	}

	public boolean setMatchAny(boolean new_type) { // abort ALAP
		boolean old_type = match_any;
		match_any = new_type;
		return old_type;
	}

	// Throws Error on invalid setting. Use constants defined above
	public int setSubgoalTest(int new_type) {
		// Only ALL_SG, POS_SG and NEG_SG are accepted.
		if (new_type != FilterIfOneOf.ALL_SG)
			if (new_type != FilterIfOneOf.POS_SG
					&& new_type != FilterIfOneOf.NEG_SG)
				throw new Error("invalid setting: " + new_type);
		int old_type = sg_test;
		sg_test = new_type;
		return old_type;
	}
}

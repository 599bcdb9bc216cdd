package com.kb.trans.util;

import com.kb.logic.Formula;
import com.kb.logic.Term;
import com.kb.logic.util.StructHt;
import com.kb.logic.util.TermList;
import com.kb.util.ArrayUtils;

/**
 * Returns 1 if the current <code>Formula</code> is a fact whose functor is
 * one of the given terms.
 * 
 */
public class FilterFacts implements FormulaFilter {

	/** pattern heads to test */
	private Term[] tfs;

	/** If > max_tfs, use a hashtable */
	private StructHt fht;

	/**
	 * Max number of patterns to keep in an array. More than this number
	 * switches to a Hashtable lookup.
	 */
	private static final int max_tfs = 20;

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param p
	 *            the pattern heads to match.
	 * 
	 */
	public FilterFacts(Term[] p) {
		// More than 20 patterns (max_tfs) are looked up through a StructHt, otherwise a linear
		// search is used. Exactly one of tfs and fht is non-null.
		if (p.length > FilterFacts.max_tfs) {
			tfs = null;
			fht = new StructHt();
			for (int i = 0; i < p.length; i++)
				fht.put(p[i], p[i]);
		} else {
			fht = null;
			// The caller's array is kept by reference, not copied.
			tfs = p;
		}
	}

	public FilterFacts(TermList p) {
		this(p.toTermArray());
	}

	/**
	 * Returns 1 if the current formula is a fact whose functor is one of the
	 * given patterns. Returns 2, otherwise.
	 */
	public int judge(Formula f, Formula c) {

		// get fact and instantiate tf.
		if (f.isFact()) {
			// Only facts are tested, and only by their functor. Every other formula returns 2.
			Term tf = f.getFact().functor();

			if (tfs != null) {
				if (ArrayUtils.contains(tfs, tf))
					return 1;
			} else if (fht.containsKey(tf))
				return 1;
		}
		return 2;
	}
}

package com.kb.trans.util;

import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Rule;
import com.kb.trans.UnlessPred;
import com.kb.trans.UnlessRule;

/**
 * Implements filter which filters out unless formulas.
 * 
 */
public class FilterUnless implements FormulaFilter {

	/**
	 * Determines whether the given formula f is an unless rule/ contains unless
	 * pred..
	 * 
	 * @return 1 means a conclusion has an unless predicate; 0 means this
	 *         formula is an <code>UnlessRule</code>; 2 means OK.
	 */
	public int judge(Formula f, Formula another) {

		// if it is the new unless predicate form, then exit.
		if (f instanceof UnlessRule)
			return 0;
		// Reached only when f is not an UnlessRule. That test must stay first so that such a
		// formula yields 0 whatever its conclusion.
		if (!(f instanceof Rule)) {
			// go through each clause
			int clen = f.concSize();
			for (int i = 1; i <= clen; i++) {
				Literal conc = f.concAt(i);
				// conc is literal
				if (conc.functor() instanceof UnlessPred)
					return 1;
			}
		} else
			// conclusion is literal.
			return ((Rule) f).conclusion().functor() instanceof UnlessPred ? 1
					: 2;
		// Antecedents are never examined, and a formula with no conclusions passes.
		return 2;
	}
}

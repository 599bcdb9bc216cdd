package com.kb.trans.util;

import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Rule;
import com.kb.trans.ExistsPred;
import com.kb.trans.ExistsRule;

/**
 * Implements filter which filters out exists formulas.
 * 
 */
public class FilterExists implements FormulaFilter {

	/**
	 * Determines whether the given formula f is an exists rule/ contains exist
	 * pred..
	 * 
	 * @return 1 means a conclusion has an exists predicate; 0 means this
	 *         formula is an <code>ExistsRule</code>; 2 means OK.
	 */
	public int judge(Formula f, Formula another) {

		// if it is the new exists predicate form, then exit.
		if (f instanceof ExistsRule)
			return 0;
		// Reached only when f is not an ExistsRule. The ExistsRule test must stay first so that
		// such a formula yields 0 whatever its conclusion.
		if (!(f instanceof Rule)) {
			// go through each clause
			int clen = f.concSize();
			// Only conclusions are scanned, and the first one whose functor is an ExistsPred gives
			// 1.
			for (int i = 1; i <= clen; i++) {
				Literal conc = f.concAt(i);
				// conc is literal
				if (conc.functor() instanceof ExistsPred)
					return 1;
			}
		} else
			// conclusion is literal.
			return ((Rule) f).conclusion().functor() instanceof ExistsPred ? 1
					: 2;
		// Also the result for a formula with no conclusions.
		return 2;
	}
}

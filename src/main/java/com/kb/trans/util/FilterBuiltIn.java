package com.kb.trans.util;

import com.kb.logic.Formula;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.trans.BuiltIn;

/**
 * Filters if a formula contains any predicates or functions belongs to
 * <code>BuiltIn</code>.
 * 
 */
public class FilterBuiltIn implements FormulaFilter {

	/**
	 * Determines whether the given formula f contains any built-in literal.
	 * 
	 * @return 1 if formula f contains a built-in literal, 2 otherwise.
	 */
	public int judge(Formula f, Formula cl) {

		// Only 1 or 2 is ever returned. Antecedents are never examined.
		int result = 2;
		// If f is a rule, only check the conclusion.
		if (!(f instanceof Rule)) {
			int clen = f.concSize();
			// Conclusions are numbered from 1 to concSize inclusive.
			for (int i = 1; i <= clen; i++) {
				Struct conc = f.concAt(i);
				// A match counts whether the literal itself or only its functor is a BuiltIn.
				if (conc instanceof BuiltIn
						|| conc.functor() instanceof BuiltIn)
					return 1;
			}

		} else {
			// For a rule, only its single conclusion is checked.
			Struct conc = ((Rule) f).conclusion();
			if (conc instanceof BuiltIn || conc.functor() instanceof BuiltIn)
				return 1;
		}

		return result;
	}

}

/*
 * Builds a TDIFF_PRED built-in literal from two terms followed by two variables.
 */
package com.kb.trans;

import com.kb.logic.Term;
import com.kb.logic.Variable;

public class TDiffLit extends BuiltInLit {
    public TDiffLit(Term t1, Term t2, Variable sp, Variable spr) {
	super(BuiltInPred.TDIFF_PRED, t1, t2, sp, spr);
    }
}

/*
 * Builds a four-argument built-in literal on BuiltInPred.TCONT_PRED.
 */
package com.kb.trans;

import com.kb.logic.Term;

public class TContainsLit extends BuiltInLit {
    public TContainsLit(Term arg1, Term arg2, Term arg3, Term arg4) {
	super(BuiltInPred.TCONT_PRED, arg1, arg2, arg3, arg4);
    }
}

/*
 * Builds a four-argument built-in literal on BuiltInPred.TCONT2_PRED.
 */
package com.kb.trans;

import com.kb.logic.Term;

public class TCont2Lit extends BuiltInLit {
    public TCont2Lit(Term arg1, Term arg2, Term arg3, Term arg4) {
	super(BuiltInPred.TCONT2_PRED, arg1, arg2, arg3, arg4);
    }
}

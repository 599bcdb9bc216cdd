/*
 * Builds a two-argument built-in literal on BuiltInPred.TAM_PRED.
 */
package com.kb.trans;

import com.kb.logic.Term;

public class TAMLit extends BuiltInLit {
    public TAMLit(Term t1, Term t2) {
	super(BuiltInPred.TAM_PRED, t1, t2);
    }
}

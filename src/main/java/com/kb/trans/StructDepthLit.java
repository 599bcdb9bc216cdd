/*
 * Builds a two-argument built-in literal on BuiltInPred.SD_PRED.
 */
package com.kb.trans;

import com.kb.logic.Term;

public class StructDepthLit extends BuiltInLit {
    public StructDepthLit(Term t1, Term t2) {
	super(BuiltInPred.SD_PRED, t1, t2);
    }
}

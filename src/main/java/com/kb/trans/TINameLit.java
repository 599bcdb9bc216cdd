/*
 * Builds a three-argument TIN_PRED literal from a predicate term, a start and an end.
 */
package com.kb.trans;

import com.kb.logic.Term;

public class TINameLit extends BuiltInLit {
    public TINameLit(Term pred, Term start, Term end) {
	super(BuiltInPred.TIN_PRED, pred, start, end);
    }
}

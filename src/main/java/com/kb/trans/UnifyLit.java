package com.kb.trans;

import com.kb.logic.Term;

/**
 * Able to be used in object-level implications in a Translator
 * to unify two terms at schematization.
 */
public class UnifyLit extends BuiltInLit {
    /**
     * Built on UNIFY_PRED with the two terms as its arguments.
     */
    public UnifyLit (Term t1, Term t2) {
        super (BuiltInPred.UNIFY_PRED, t1, t2);
    }
    public String toPrologString() { return toPrologString(false); }
}

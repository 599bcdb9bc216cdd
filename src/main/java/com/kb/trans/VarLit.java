package com.kb.trans;

import com.kb.logic.Term;

/**
 * Able to be used in object-level implications in a Translator
 * to ensure that a Term is a variable at schematization.
 */
public class VarLit extends BuiltInLit {
    /**
     * Wraps the single term under VAR_PRED.
     */
    public VarLit (Term t1) {
        super (BuiltInPred.VAR_PRED, t1);
    }
}

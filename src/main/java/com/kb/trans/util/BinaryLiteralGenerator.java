package com.kb.trans.util;

import com.kb.logic.Literal;
import com.kb.logic.Term;

/** Generates binary literals.*/
public interface BinaryLiteralGenerator {
    /** Generates a binary literal with arguments a1 and a2 */
    public Literal gen(Term a1, Term a2);
}

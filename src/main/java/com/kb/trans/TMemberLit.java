/*
 * Builds a three-argument TMEM_PRED literal whose last argument is a variable.
 */
package com.kb.trans;

import com.kb.logic.Term;
import com.kb.logic.Variable;

public class TMemberLit extends BuiltInLit {
    public TMemberLit(Term fst, Term scd, Variable sp) {
	super(BuiltInPred.TMEM_PRED, fst, scd, sp);
    }
}

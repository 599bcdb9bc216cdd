package com.kb.trans.util;

import com.kb.logic.Literal;
import com.kb.logic.Term;
import com.kb.trans.proc.AIDTrans;

/** Skips a list of terms. */

public class AIDTLet_Skip extends AIDTranslet {
    private Term [] the_skips;

    /** Skips all functions in `skips', not translating them.
     */
    public AIDTLet_Skip(Term [] skips) {
	the_skips = skips;
    }
    
    /**
     * Returns the literal unchanged when its functor equals a skip entry, otherwise null; an empty
     * skip array always gives null.
     */
    public Literal trans(Literal function, AIDTrans at) {
	Term func = function.functor();
	for (int i = 0; i < the_skips.length; i++) {
	    if (func.equals(the_skips[i])) return function;
	}
	return null;
    }
}

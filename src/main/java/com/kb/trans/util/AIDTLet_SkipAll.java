package com.kb.trans.util;

import com.kb.logic.Literal;
import com.kb.trans.proc.AIDTrans;

/** Skips all AID's. See `AIDTLet_Skip' for extending the skipping
 * only to a list of function names. */

public class AIDTLet_SkipAll extends AIDTranslet {
    /**
     * Every literal comes back unchanged, whatever its functor.
     */
    public Literal trans(Literal function, AIDTrans at) {
	return function;
    }
}

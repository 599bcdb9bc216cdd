/*
 * Built-in one-term NONVAR_PRED literal; ModeCondLit emits it for a bound "b" code.
 */
package com.kb.trans;

import com.kb.logic.Term;

public class NonVarLit extends BuiltInLit
{
    public NonVarLit(Term t)
    {
	super(BuiltInPred.NONVAR_PRED, t);
    }
}

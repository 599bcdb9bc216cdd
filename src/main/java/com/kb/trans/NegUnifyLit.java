/*
 * Built-in literal over two terms under NEG_UNIFY_PRED, always printed with toPrologString(false).
 */
package com.kb.trans;

import com.kb.logic.Term;

public class NegUnifyLit extends BuiltInLit
{
    public NegUnifyLit(Term arg1, Term arg2)
    {
	super(BuiltInPred.NEG_UNIFY_PRED, arg1, arg2);
    }

    public String toPrologString() { return toPrologString(false);}
}

/*
 * Built-in RIDSG_PRED literal holding one term, which ruleID returns.
 */
package com.kb.trans;

import com.kb.logic.Term;

public class RuleIDLit extends BuiltInLit
{
    public RuleIDLit(Term idsg) { super(BuiltInPred.RIDSG_PRED, idsg);}

    public Term ruleID() { return argAt(1);}
}

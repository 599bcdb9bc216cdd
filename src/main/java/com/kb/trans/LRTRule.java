package com.kb.trans;

import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;

/** a rule whose second antecedent's functor has been lrt'd */
public class LRTRule extends TransRule
{
    public LRTRule(Rule rule, TBasePred lrt_pred)
    {
	super(rule);

	//locate the ante to be converted
	Term functor = conclusion().functor();
	Term second = conclusion().argAt(2);
	int arity = anteSize();
	Struct ante = null;
	int i = 1;
	// The first antecedent with the conclusion's functor and second argument is renamed; if none
	// matches, i ends past anteSize.
	for (; i<=arity; i++)
	{
	    ante = anteAt(i);
	    if (ante.functor().equals(functor))
		if(ante.argAt(2).equals(second))
		    break; //found
	}
	if (i>arity)
	    throw new TransError("could not find target 2nd sg");

	ante.setFunctor(lrt_pred);

	setImportance(TransRule.getImportance(rule));
    }
}

package com.kb.trans;

import com.kb.logic.Literal;
import com.kb.logic.util.LitList;

/** translation rule from a neg literal (negated ante with
 * skolemize vars) to a neg pred */
public class NegRule extends TransRule
{
    public NegRule(Literal neg_lit, Literal neg_pos_lit)
    {
	super(neg_lit, new LitList(neg_pos_lit));
	// The head must carry a NegPred functor, or construction fails after the rule is built.
	if (!(neg_lit.functor() instanceof NegPred))
	    throw new TransError("head functor is not a NegPred: "+neg_lit);
	setImportance(75);
    }
}

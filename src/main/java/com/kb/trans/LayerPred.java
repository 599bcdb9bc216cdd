package com.kb.trans;

import com.kb.logic.Predicate;

/** a predicate for layering a kb into aux predicate layers; when built
 * from a TransPred it copies that predicate's argument tags */

public class LayerPred extends TransPredPair
{
    public LayerPred(String base_name, int n)
    {
	super(base_name, n);
    }

    public LayerPred(String base_name, Predicate orig)
    {
	super(base_name, orig);
	// Argument positions are 1-based and follow this predicate's arity.
	if (orig instanceof TransPred)
	{
	    TransPred tpred = (TransPred)orig;
	    int arity = arity();
	    for (int i=1; i<=arity; i++)
		setTag(tpred.getTag(i), i);
	}
    }

    public boolean equals(Object o)
    {
	if (!(o instanceof LayerPred)) return false;
	return super.equals(o);
    }

    /**
     * Predicates built through new_tp stay LayerPreds.
     */
    protected TransPred new_tp(String name, int arity)
    {
	return new LayerPred(name, arity);
    }
}

package com.kb.trans;

/** a predicate used to denote the subpart of an implication that has
 * been negated and skolemized out to form a fof acceptable rule */
public class NegPred extends TransPred
{
    public NegPred(String base_name, int arity)
    {
	super(base_name, arity);
    }

    public boolean equals(Object o)
    {
	// Also requires o to be a NegPred, not just an equal TransPred.
	return (super.equals(o) && (o instanceof NegPred));
    }

    protected TransPred new_tp(String name, int arity)
    {
	return new NegPred(name, arity);
    }
}

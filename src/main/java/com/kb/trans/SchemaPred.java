package com.kb.trans;

/** a special predicate used to denote a view with a parent-child relation
 * between two or more args */
public class SchemaPred extends TransPred
{
    public SchemaPred(String base_name, int arity) {super(base_name, arity);}

    public boolean equals(Object o)
    { return (super.equals(o) && (o instanceof SchemaPred));}

    /**
     * Predicates built through new_tp stay SchemaPreds.
     */
    protected TransPred new_tp(String base_name, int arity)
    {
	return new SchemaPred(base_name, arity);
    }
}

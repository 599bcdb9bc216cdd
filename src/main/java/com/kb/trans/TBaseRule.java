/*
 * Builds a rule whose conclusion applies the base predicate to args, with one antecedent applying
 * the tagged predicate to the same variables.
 */
package com.kb.trans;

import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Variable;

/**
 * term_base(a(N),B) --> B := a_B(N).  
 */
public class TBaseRule extends TransRule {
    public TBaseRule(Predicate base, TBasePred tbase, Variable[] args) {
	super(new Literal(base, args),
	      new Literal[]{ new Literal(tbase, args) });
    }
}

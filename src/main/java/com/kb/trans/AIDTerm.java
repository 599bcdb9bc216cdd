package com.kb.trans;

import com.kb.logic.FunctionTerm;
import com.kb.logic.Term;

/**
 * Represents the aid(Address) built-in function term.
 */
public class AIDTerm extends FunctionTerm 
	implements BuiltIn {

	// Builds a term over AID_FUNCT
	public AIDTerm(Term a) {
		// AID_FUNCT has arity 1, matching the single argument.
		super(BuiltInFunction.AID_FUNCT, a);
	}
}

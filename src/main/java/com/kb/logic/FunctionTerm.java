/*
 * Builds a Struct from a functor and arguments; the short constructors wrap their arguments into
 * an array.
 */
package com.kb.logic;

public class FunctionTerm 
	extends Struct
	implements Term
{

	/** constructors */
	public FunctionTerm(Term f, Term arg1) {
		this(f,new Term[]{arg1});
	}
	public FunctionTerm(Term f, Term arg1, Term arg2) {
		this(f,new Term[]{arg1, arg2});
	}
	public FunctionTerm(Term f, Term[] args) {
		super(f,args);
	}

}

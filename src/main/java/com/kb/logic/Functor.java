package com.kb.logic;

public interface Functor 
	extends Term
{
	/**
	 * Sentinel arity for functors taking any number of arguments. It is negative so it cannot
	 * equal a real arity.
	 */
	static final int VAR_ARITY = -100;
	/** returns the functor name. */
	public String name();
	/** returns the functor arity. */
	public int arity();		
	/** return a string to uniquely describe the functor. */
	public String descString();
}

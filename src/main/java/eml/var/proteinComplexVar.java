package eml.var;

import eml.proteinComplex;

/** The implementation of proteinComplex, as APIGen generates it. */
public class proteinComplexVar extends peptideKindVar implements proteinComplex
{
	/**
	 * Only calls the peptideKindVar constructor; all state and behaviour are inherited.
	 */
	public proteinComplexVar()
	{
		super();
	}
}

package eml.var;

import eml.nonNegInt;

/** The implementation of nonNegInt, as APIGen generates it. */
public class nonNegIntVar extends integerNumberVar implements nonNegInt
{
	/**
	 * Adds no state of its own; all set-up comes from integerNumberVar.
	 */
	public nonNegIntVar()
	{
		super();
	}
}

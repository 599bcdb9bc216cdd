package eml.var;

import eml.integerNumber;

/** The implementation of integerNumber, as APIGen generates it. */
public class integerNumberVar extends topVar implements integerNumber
{
	/**
	 * Adds no state of its own; all set-up comes from topVar.
	 */
	public integerNumberVar()
	{
		super();
	}
}

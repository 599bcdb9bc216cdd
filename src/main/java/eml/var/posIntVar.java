package eml.var;

import eml.posInt;

/** The implementation of posInt, as APIGen generates it. */
public class posIntVar extends nonNegIntVar implements posInt
{
	/**
	 * Adds no state of its own; all set-up comes from nonNegIntVar.
	 */
	public posIntVar()
	{
		super();
	}
}

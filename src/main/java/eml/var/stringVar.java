package eml.var;

import eml.string;

/** The implementation of string, as APIGen generates it. */
public class stringVar extends topVar implements string
{
	/**
	 * Only calls the topVar constructor; all state and behaviour are inherited.
	 */
	public stringVar()
	{
		super();
	}
}

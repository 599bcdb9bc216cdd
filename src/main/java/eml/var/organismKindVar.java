package eml.var;

import eml.organismKind;

/** The implementation of organismKind, as APIGen generates it. */
public class organismKindVar extends topVar implements organismKind
{
	/**
	 * Adds no state of its own; all set-up comes from topVar.
	 */
	public organismKindVar()
	{
		super();
	}
}

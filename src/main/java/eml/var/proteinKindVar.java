package eml.var;

import eml.enum_.stringEnum;
import eml.proteinKind;

/** The implementation of proteinKind, as APIGen generates it. */
public class proteinKindVar extends peptideKindVar implements proteinKind
{
	public proteinKindVar()
	{
		super();
	}

	public stringEnum proteinFamily()
	{
		return new stringEnum(this, 64, 18, null, null);
	}
}

package eml.var;

import eml.enum_.organismKindEnum;
import eml.peptideKind;

/** The implementation of peptideKind, as APIGen generates it. */
public class peptideKindVar extends biopolymerPartKindVar implements peptideKind
{
	public peptideKindVar()
	{
		super();
	}

	public organismKindEnum chemicalOrganism()
	{
		return new organismKindEnum(this, 63, 18, null, null);
	}
}

package eml.var;

import eml.biopolymerPartKind;
import eml.enum_.posIntEnum;

/** The implementation of biopolymerPartKind, as APIGen generates it. */
public class biopolymerPartKindVar extends chemicalCompoundVar implements biopolymerPartKind
{
	public biopolymerPartKindVar()
	{
		super();
	}

	public posIntEnum biomonomerResidueTotal()
	{
		return new posIntEnum(this, 66, 18, null, null);
	}
}

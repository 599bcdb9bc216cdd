package eml.var;

import eml.biomonomerResidueKind;

/** The implementation of biomonomerResidueKind, as APIGen generates it. */
public class biomonomerResidueKindVar extends chemicalCompoundVar implements biomonomerResidueKind
{
	public biomonomerResidueKindVar()
	{
		super();
	}
}

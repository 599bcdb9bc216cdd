package eml;

import eml.enum_.posIntEnum;

/** The collection biopolymerPartKind, as APIGen generates it. */
public interface biopolymerPartKind extends chemicalCompound
{
	int collection_id = 5;

	posIntEnum biomonomerResidueTotal();
}

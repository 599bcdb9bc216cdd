package eml;

import eml.enum_.organismKindEnum;

/** The collection peptideKind, as APIGen generates it. */
public interface peptideKind extends biopolymerPartKind
{
	int collection_id = 9;

	organismKindEnum chemicalOrganism();
}

package eml;

import eml.enum_.stringEnum;

/** The collection proteinKind, as APIGen generates it. */
public interface proteinKind extends peptideKind
{
	int collection_id = 10;

	stringEnum proteinFamily();
}

package eml;

/** The collection proteinComplex, as APIGen generates it. */
public interface proteinComplex extends peptideKind
{
	int collection_id = 11;
}

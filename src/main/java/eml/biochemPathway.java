package eml;

/** The collection biochemPathway, as APIGen generates it. */
public interface biochemPathway extends chemicalReactionKind
{
	int collection_id = 14;
}

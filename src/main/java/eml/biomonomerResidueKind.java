package eml;

/** The collection biomonomerResidueKind, as APIGen generates it. */
public interface biomonomerResidueKind extends chemicalCompound
{
	int collection_id = 12;
}

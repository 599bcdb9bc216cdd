package eml;

/** The collection organismKind, as APIGen generates it. */
public interface organismKind extends top
{
	int collection_id = 16;
}

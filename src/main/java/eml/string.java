package eml;

/** The collection string, as APIGen generates it. */
public interface string extends top
{
	int collection_id = 0;
}

package eml;

/** The collection posInt, as APIGen generates it. */
public interface posInt extends nonNegInt
{
	int collection_id = 3;
}

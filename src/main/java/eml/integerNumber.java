package eml;

/** The collection integerNumber, as APIGen generates it. */
public interface integerNumber extends top
{
	int collection_id = 1;

	int intValue();
}

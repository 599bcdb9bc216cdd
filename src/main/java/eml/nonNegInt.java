package eml;

/** The collection nonNegInt, as APIGen generates it. */
public interface nonNegInt extends integerNumber
{
	int collection_id = 2;
}

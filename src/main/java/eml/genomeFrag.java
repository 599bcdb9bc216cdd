package eml;

/** The collection genomeFrag, as APIGen generates it. */
public interface genomeFrag extends biopolymerPartKind
{
	int collection_id = 6;
}

package eml;

import eml.api.API;
import eml.enum_.stringEnum;

/** The collection top, as APIGen generates it. */
public interface top
{
	int collection_id = 17;

	stringEnum nameString();

	API getAPI();
}

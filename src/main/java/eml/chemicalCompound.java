/*
 * Collection 4, under top. Its name accessors return stringEnum answers, and its two _inv
 * accessors return chemicalReactionKindEnum answers.
 */
package eml;

import eml.enum_.chemicalReactionKindEnum;
import eml.enum_.stringEnum;

/** The collection chemicalCompound, as APIGen generates it. */
public interface chemicalCompound extends top
{
	int collection_id = 4;

	stringEnum recommendedChemName();

	stringEnum alternateChemName();

	stringEnum chemicalCASNumber();

	stringEnum chemicalName();

	chemicalReactionKindEnum reactionKindParticipant_inv();

	chemicalReactionKindEnum reactionKindCatalyst_inv();
}

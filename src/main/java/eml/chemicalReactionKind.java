/*
 * Collection 13, under top. Its accessors return enumerations: names as stringEnum, subReaction as
 * chemicalReactionKindEnum and ecClassification as ecSystemAttributeEnum.
 */
package eml;

import eml.enum_.chemicalReactionKindEnum;
import eml.enum_.ecSystemAttributeEnum;
import eml.enum_.stringEnum;

/** The collection chemicalReactionKind, as APIGen generates it. */
public interface chemicalReactionKind extends top
{
	int collection_id = 13;

	stringEnum reactionName();

	chemicalReactionKindEnum subReaction();

	ecSystemAttributeEnum ecClassification();
}

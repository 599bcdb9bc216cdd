/*
 * Accessors of this chemicalReactionKind implementation each return a new enumeration object tied
 * to this instance, told apart by their first number while the second is always 18.
 */
package eml.var;

import eml.chemicalReactionKind;
import eml.enum_.chemicalReactionKindEnum;
import eml.enum_.ecSystemAttributeEnum;
import eml.enum_.stringEnum;

/** The implementation of chemicalReactionKind, as APIGen generates it. */
public class chemicalReactionKindVar extends topVar implements chemicalReactionKind
{
	public chemicalReactionKindVar()
	{
		super();
	}

	public stringEnum reactionName()
	{
		return new stringEnum(this, 68, 18, null, null);
	}

	public chemicalReactionKindEnum subReaction()
	{
		// The result has this class's own kind, chemicalReactionKind.
		return new chemicalReactionKindEnum(this, 75, 18, null, null);
	}

	public ecSystemAttributeEnum ecClassification()
	{
		return new ecSystemAttributeEnum(this, 76, 18, null, null);
	}
}

/*
 * Implements chemicalCompound on top of topVar. Each accessor builds a new enumeration over this
 * object, passing a fixed number as pred, a binding, and null for both other arguments.
 */
package eml.var;

import eml.chemicalCompound;
import eml.enum_.chemicalReactionKindEnum;
import eml.enum_.stringEnum;

/** The implementation of chemicalCompound, as APIGen generates it. */
public class chemicalCompoundVar extends topVar implements chemicalCompound
{
	public chemicalCompoundVar()
	{
		super();
	}

	public stringEnum recommendedChemName()
	{
		return new stringEnum(this, 59, 18, null, null);
	}

	public stringEnum alternateChemName()
	{
		return new stringEnum(this, 60, 18, null, null);
	}

	public stringEnum chemicalCASNumber()
	{
		return new stringEnum(this, 62, 18, null, null);
	}

	public stringEnum chemicalName()
	{
		return new stringEnum(this, 61, 18, null, null);
	}

	public chemicalReactionKindEnum reactionKindParticipant_inv()
	{
		// The two _inv accessors pass binding 33 instead of 18; reactionKindCatalyst_inv passes
		// 71, the number API.reactionKindCatalyst uses.
		return new chemicalReactionKindEnum(this, 74, 33, null, null);
	}

	public chemicalReactionKindEnum reactionKindCatalyst_inv()
	{
		return new chemicalReactionKindEnum(this, 71, 33, null, null);
	}
}

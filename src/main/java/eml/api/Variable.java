/*
 * Static factories, each returning a new instance of the matching eml.var class. The result is
 * typed as the collection interface, so it fits the argument types of API query methods such as
 * reactionKindReactant.
 */
package eml.api;

import eml.biomonomerResidueKind;
import eml.chemicalCompound;
import eml.chemicalReactionKind;
import eml.nonNegInt;
import eml.posInt;
import eml.var.biomonomerResidueKindVar;
import eml.var.chemicalCompoundVar;
import eml.var.chemicalReactionKindVar;
import eml.var.nonNegIntVar;
import eml.var.posIntVar;

/** Makes the variables of each collection, as APIGen generates it. */
public class Variable
{
	public static chemicalReactionKind chemicalReactionKind()
	{
		return new chemicalReactionKindVar();
	}

	public static posInt posInt()
	{
		return new posIntVar();
	}

	public static chemicalCompound chemicalCompound()
	{
		return new chemicalCompoundVar();
	}

	public static biomonomerResidueKind biomonomerResidueKind()
	{
		return new biomonomerResidueKindVar();
	}

	public static nonNegInt nonNegInt()
	{
		return new nonNegIntVar();
	}
}

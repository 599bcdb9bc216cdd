package eml.var;

import eml.biochemPathway;

/** The implementation of biochemPathway, as APIGen generates it. */
public class biochemPathwayVar extends chemicalReactionKindVar implements biochemPathway
{
	public biochemPathwayVar()
	{
		super();
	}
}

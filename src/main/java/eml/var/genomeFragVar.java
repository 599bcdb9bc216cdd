package eml.var;

import eml.genomeFrag;

/** The implementation of genomeFrag, as APIGen generates it. */
public class genomeFragVar extends biopolymerPartKindVar implements genomeFrag
{
	public genomeFragVar()
	{
		super();
	}
}

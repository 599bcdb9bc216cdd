package com.symantec.itools.javax.swing.borders;

/**
 * A stand-in for com.symantec.itools.javax.swing.borders.TitledBorder
 * (Visual Cafe's runtime, which no registry serves), written from the
 * com.kb.elsa forms: made empty, then given its title with setTitle.
 */
public class TitledBorder extends javax.swing.border.TitledBorder
{
	public TitledBorder()
	{
		super("");
	}
}

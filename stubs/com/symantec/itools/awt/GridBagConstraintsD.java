package com.symantec.itools.awt;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * A stand-in for com.symantec.itools.awt.GridBagConstraintsD (Visual Cafe's
 * runtime, which no registry serves), written from the com.kb.elsa forms:
 * GridBagConstraints made in one call, with the fields in the order of
 * GridBagConstraints' own full constructor (-1 is RELATIVE, 0 REMAINDER).
 */
public class GridBagConstraintsD extends GridBagConstraints
{
	public GridBagConstraintsD(int gridx, int gridy, int gridwidth, int gridheight,
							   double weightx, double weighty, int anchor, int fill,
							   Insets insets, int ipadx, int ipady)
	{
		super(gridx, gridy, gridwidth, gridheight, weightx, weighty,
			  anchor, fill, insets, ipadx, ipady);
	}
}

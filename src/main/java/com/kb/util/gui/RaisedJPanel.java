package com.kb.util.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.border.SoftBevelBorder;

/**
 * panel wrapper that adds a raised border
 * giving it a 3-d look.
 *
 */
public class RaisedJPanel extends JPanel
{
	public RaisedJPanel()
	{
		this(null);
	}
	
	
	/**
	 * A SoftBevelBorder will be placed on the panel
	 * and Component will be added to fill the
	 * resulting panel.
	 */
	public RaisedJPanel(Component comp)
	{
		// set the border type to be softly beveled
		// and raised.
		this.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
		
		// With no component the panel keeps the default JPanel layout and has only the border.
		if (comp == null)
			return;
		
		// create and specify the puppy's constraints
		GridBagConstraints gbcs = new GridBagConstraints();			

		// BOTH fill with weights of 1 lets the single child take the whole panel, and REMAINDER
		// ends its row.
		gbcs.fill = GridBagConstraints.BOTH;
		gbcs.gridwidth = GridBagConstraints.REMAINDER;
		gbcs.weightx = 1.;
		gbcs.weighty = 1.;
		
		// add the dude
		this.setLayout(new GridBagLayout());
		this.add(comp, gbcs);
	}	
	
}

package com.kb.util.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.border.SoftBevelBorder;

/**
 * panel wrapper that adds a lowered border
 * giving it a sunken 3-d look.
 *
 */
public class LoweredJPanel extends JPanel
{
	public LoweredJPanel()
	{
		this(null);
	}
	
	
	/**
	 * A lowered SoftBevelBorder will be placed on the panel
	 * and Component will be added to fill the
	 * resulting panel.
	 */
	public LoweredJPanel(Component comp)
	{
		this.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		
		if (comp == null)
			return;
		
		GridBagConstraints gbcs = new GridBagConstraints();			

		gbcs.fill = GridBagConstraints.BOTH;
		gbcs.gridwidth = GridBagConstraints.REMAINDER;
		gbcs.weightx = 1.;
		gbcs.weighty = 1.;
		
		this.setLayout(new GridBagLayout());
		this.add(comp, gbcs);
	}	
	
}

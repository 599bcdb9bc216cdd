/*
 * Wraps a GenomeFragment panel in a closable, resizable, iconifiable and maximizable internal
 * frame. The array constructor lays out the frame first and then passes the fragments to the
 * panel.
 */
package com.kb.elsa;

import eml.genomeFrag;

import java.awt.BorderLayout;

/**
 * A frame holding a GenomeFragment panel for the fragments it is given.
 */
public class GenomeFragmentFrame extends javax.swing.JInternalFrame
{
	public GenomeFragmentFrame()
	{
		//{{INIT_CONTROLS
		setTitle("Genome Fragment");
		getContentPane().setLayout(new BorderLayout(0, 0));
		setSize(420, 230);
		getContentPane().add("Center", genomeFragment1);
		setIconifiable(true);
		setClosable(true);
		setResizable(true);
		setMaximizable(true);
		//}}
	}

	public GenomeFragmentFrame(genomeFrag[] frags)
	{
		this();
		genomeFragment1.setFragments(frags);
	}

	public void setVisible(boolean b)
	{
		if (b)
		{
			// Each showing puts the frame at 50,50 inside its container, replacing any location
			// set before.
			setLocation(50, 50);
		}
		super.setVisible(b);
	}

	//{{DECLARE_CONTROLS
	GenomeFragment genomeFragment1 = new GenomeFragment();
	//}}
}

/*
 * Builds an internal frame that wraps a ReactionInfo panel and fills that panel's equation combo
 * box with reactions. The list constructor labels each reaction with its equation text, sorts the
 * list and adds the entries to the combo box. All of the menus are created disabled.
 */
package com.kb.elsa;

import com.kb.client.KBException;
import com.kb.client.KBObject;

import eml.api.API;
import eml.chemicalReactionKind;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Collections;
import java.util.List;

import javax.swing.BoxLayout;

public class ReactionFrame extends javax.swing.JInternalFrame
{
	public ReactionFrame()
	{
		
		setTitle("");
		setResizable(false);
		setMaximizable(false);
		setJMenuBar(JMenuBar1);
		setClosable(false);
		setIconifiable(false);
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		setSize(445,400);
		JMenu1.setEnabled(false);
		JMenu1.setText("Pathways");
		JMenu1.setActionCommand("Pathways");
		JMenuBar1.add(JMenu1);
		JMenu2.setEnabled(false);
		JMenu2.setText("Reverse Reaction");
		JMenu2.setActionCommand("Reverse Reaction");
		JMenuBar1.add(JMenu2);
		JMenu3.setEnabled(false);
		JMenu3.setText("Subreactions");
		JMenu3.setActionCommand("Subreactions");
		JMenuBar1.add(JMenu3);
		JMenu4.setEnabled(false);
		JMenu4.setText("Connected Reactions");
		JMenu4.setActionCommand("Connected Reactions");
		JMenuBar1.add(JMenu4);
		JMenu5.setEnabled(false);
		JMenu5.setText("Help");
		JMenu5.setActionCommand("Help");
		JMenuBar1.add(JMenu5);
		getContentPane().add(reactionInfo1);
		setIconifiable(true);
		setClosable(true);
		setResizable(true);
		setMaximizable(true);
		setTitle("Reaction");
		SymItem lSymItem = new SymItem();
		SymMouse aSymMouse = new SymMouse(this);
	}
	
	/**
	 * Holds the connection of the last reaction processed by the list constructor.
	 */
	API api;

	/**
	 * Changes the caller's list in place, replacing each chemicalReactionKind with a NamedKBObject
	 * labelled by its equation. Collections.sort then needs those wrappers to be Comparable, and a
	 * KBException from the equation lookup propagates to the caller.
	 */
	public ReactionFrame(List reactions) throws KBException
	{
		this();

		for (int i=0; i<reactions.size(); i++)
		{
			chemicalReactionKind r = (chemicalReactionKind)reactions.get(i);
			api = (API)((KBObject)r).getConnection();
			String equation = PathwayFrame.getReactionEquation(api, r, null);
			reactions.set(i, new NamedKBObject(r, equation));
		}
		Collections.sort(reactions);
		for (int i=0; i<reactions.size(); i++)
		{
			// The first item added to the empty combo box becomes its selection.
			reactionInfo1.stochiometricEquation.addItem(reactions.get(i));
		}
	}

	public ReactionFrame(String sTitle)
	{
		this();
		setTitle(sTitle);
	}

	public void setVisible(boolean b)
	{
		if (b)
		{
			// Each time the frame is shown it is moved back to (50, 50).
			setLocation(50, 50);
		}
		super.setVisible(b);
	}

	static public void main(String args[])
	{
		ReactionInfo.addInternalFrame(null, new ReactionFrame());
	}

	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();

		// The size is read before super.addNotify() because the insets are only known once the
		// peer exists.
		super.addNotify();

		// The flag keeps the growth to one time, even if the frame is re-added.
		if (frameSizeAdjusted)
			return;
		frameSizeAdjusted = true;

		// Adjust size of frame according to the insets and menu bar
		Insets insets = getInsets();
		javax.swing.JMenuBar menuBar = getRootPane().getJMenuBar();
		int menuBarHeight = 0;
		if (menuBar != null)
			menuBarHeight = menuBar.getPreferredSize().height;
		// Add the height of every component that is not the root pane
		int offset = 0;
		java.awt.Component[] comp = getComponents();
		for (int i = 0; i < comp.length; i++)
		{
			if (!(comp[i] instanceof javax.swing.JRootPane))
				offset += comp[i].getPreferredSize().height;
		}
		// Adds the insets, the menu bar height and the heights of components other than the root
		// pane to the designed 445x400 size.
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height + menuBarHeight + offset);
	}

	boolean frameSizeAdjusted = false;

	javax.swing.JMenuBar JMenuBar1 = new javax.swing.JMenuBar();

	javax.swing.JMenu JMenu1 = new javax.swing.JMenu();

	javax.swing.JMenu JMenu2 = new javax.swing.JMenu();

	javax.swing.JMenu JMenu3 = new javax.swing.JMenu();

	javax.swing.JMenu JMenu4 = new javax.swing.JMenu();

	javax.swing.JMenu JMenu5 = new javax.swing.JMenu();

	ReactionInfo reactionInfo1 = new ReactionInfo();

	static class SymMouse extends java.awt.event.MouseAdapter
	{
		/**
		 * The frame this adapter was created for.
		 */
		private final ReactionFrame frame;

		SymMouse(ReactionFrame frame)
		{
			this.frame = frame;
		}
		
		public void mouseClicked(java.awt.event.MouseEvent event)
		{
		}
	}

	class SymItem implements java.awt.event.ItemListener
	{
		public void itemStateChanged(java.awt.event.ItemEvent event)
		{
		}
	}
}

/*
 * Renders list cells with one opaque label reused for every row. Reactions show their first name,
 * and any other value shows its string form.
 */
package com.kb.elsa;

import eml.chemicalReactionKind;
import eml.string;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Draws a reaction of a list by its name.
 */
public class ReactionCellRenderer extends JLabel implements ListCellRenderer
{
	public ReactionCellRenderer()
	{
		// A JLabel is transparent by default, so it must be opaque for the selection background
		// set below to be painted.
		setOpaque(true);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index,
												  boolean isSelected, boolean cellHasFocus)
	{
		String text = String.valueOf(value);
		if (value instanceof chemicalReactionKind)
		{
			// Only the first name from reactionName() is used. When it is null, the text stays as
			// String.valueOf(value).
			string name = ((chemicalReactionKind)value).reactionName().next();
			if (name != null)
				text = name.toString();
		}
		setText(text);
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		setFont(list.getFont());
		return this;
	}
}

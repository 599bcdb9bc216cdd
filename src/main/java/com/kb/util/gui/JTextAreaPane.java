package com.kb.util.gui;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * a JTextArea inside of a scroll pane, so text larger
 * than the set rows and columns can still be seen.
 * The text area methods are handed on to the area.
 */
public class JTextAreaPane extends JScrollPane
{
	protected JTextArea the_area;

	public JTextAreaPane(String text)
	{
		this(new JTextArea(text));
	}

	/**
	 * width is the number of columns, height the number of rows
	 */
	public JTextAreaPane(Dimension d)
	{
		this(d.height, d.width);
	}

	public JTextAreaPane(int rows, int cols)
	{
		this(new JTextArea(rows, cols));
	}

	private JTextAreaPane(JTextArea area)
	{
		super(area);
		the_area = area;
	}

	public void setEditable(boolean b) { the_area.setEditable(b); }

	public String getText() { return the_area.getText(); }

	public void setText(String text) { the_area.setText(text); }

	public void setRows(int rows) { the_area.setRows(rows); }

	public void setColumns(int cols) { the_area.setColumns(cols); }

	public int getCaretPosition() { return the_area.getCaretPosition(); }
}

/*
 * Shows a throwable in a dialog: its toString in a label at the top and its printed stack trace in
 * a read-only scrolling text area. An OK button hides and disposes the dialog. The no-argument
 * constructor only lays out the controls, so setException must run before showing for there to be
 * any content; the throwable constructor does both steps.
 */
package com.kb.elsa;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows an exception: its message and its stack trace.
 */
public class ExceptionDialog extends JDialog
{
	public ExceptionDialog()
	{
		//{{INIT_CONTROLS
		setTitle("Error");
		getContentPane().setLayout(new BorderLayout(0, 0));
		setSize(450, 250);
		message.setText("");
		getContentPane().add("North", message);
		trace.setEditable(false);
		traceScroll.getViewport().add(trace);
		getContentPane().add("Center", traceScroll);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		getContentPane().add("South", buttonPanel);
		okButton.setText("OK");
		okButton.setActionCommand("OK");
		buttonPanel.add(okButton);
		//}}

		//{{REGISTER_LISTENERS
		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);
		//}}
	}

	public ExceptionDialog(Throwable e)
	{
		this();
		setException(e);
	}

	public void setException(Throwable e)
	{
		message.setText(e.toString());
		StringWriter w = new StringWriter();
		// Printing into a StringWriter captures the whole stack trace as one string for the text
		// area.
		e.printStackTrace(new PrintWriter(w));
		trace.setText(w.toString());
		// Moving the caret to the start makes the scroll pane show the first line of the trace.
		trace.setCaretPosition(0);
	}

	public void setVisible(boolean b)
	{
		if (b)
		{
			// Each showing moves the dialog to the fixed point 100,100, overriding any earlier
			// placement. Hiding passes straight through.
			setLocation(100, 100);
		}
		super.setVisible(b);
	}

	//{{DECLARE_CONTROLS
	JLabel message = new JLabel();
	JScrollPane traceScroll = new JScrollPane();
	JTextArea trace = new JTextArea();
	JPanel buttonPanel = new JPanel();
	JButton okButton = new JButton();
	//}}

	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();
			if (object == okButton)
				okButton_actionPerformed(event);
		}
	}

	void okButton_actionPerformed(java.awt.event.ActionEvent event)
	{
		setVisible(false);
		dispose();
	}
}

/*
 * Builds a small non-resizable dialog with three centered text lines above an OK button, placed
 * relative to its parent frame. The nested listener passes the OK click to a handler that hides
 * and disposes the dialog.
 */
package com.kb.elsa;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The About box of KBElsa.
 */
public class AboutKBElsa extends JDialog
{
	public AboutKBElsa(Frame parent)
	{
		// Passing the parent makes it the dialog's owner, which setLocationRelativeTo later
		// centers on.
		super(parent);

		//{{INIT_CONTROLS
		setTitle("About ELSA");
		setResizable(false);
		getContentPane().setLayout(new BorderLayout(0, 0));
		// The size is set explicitly instead of packed, and since resizing is turned off above,
		// this is the size the user gets.
		setSize(340, 150);
		// Three rows and one column give each label equal height. A fourth label would make
		// GridLayout add a second column rather than a fourth row.
		textPanel.setLayout(new GridLayout(3, 1, 0, 0));
		getContentPane().add("Center", textPanel);
		nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		nameLabel.setText("ELSA");
		textPanel.add(nameLabel);
		descriptionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		descriptionLabel.setText("A browser for a biochemistry knowledge base");
		textPanel.add(descriptionLabel);
		companyLabel.setHorizontalAlignment(SwingConstants.CENTER);
		companyLabel.setText("Knowledge Bus, Inc.");
		textPanel.add(companyLabel);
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
		setLocationRelativeTo(parent);
	}

	//{{DECLARE_CONTROLS
	JPanel textPanel = new JPanel();
	JLabel nameLabel = new JLabel();
	JLabel descriptionLabel = new JLabel();
	JLabel companyLabel = new JLabel();
	JPanel buttonPanel = new JPanel();
	JButton okButton = new JButton();
	//}}

	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();
			// The source is compared by identity, so only the OK button closes the dialog and
			// other sources are ignored.
			if (object == okButton)
				okButton_actionPerformed(event);
		}
	}

	void okButton_actionPerformed(java.awt.event.ActionEvent event)
	{
		// Hiding first takes the dialog off screen, and dispose then releases its window
		// resources.
		setVisible(false);
		dispose();
	}
}

package com.kb.util.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * a JObjList with a row of buttons under it: select all (hidden
 * unless asked for), apply, cancel and done. Users hook their
 * behavior onto apply, cancel and done.
 */
public class JObjListSelector extends JPanel
{
	protected JObjList the_list;
	protected JPanel buttons_p;
	protected RJButton sel_all_b;
	protected RJButton apply_b;
	protected RJButton cancel_b;
	protected RJButton done_b;

	public JObjListSelector(JObjList l)
	{
		the_list = l;

		sel_all_b = new RJButton("select all");
		apply_b   = new RJButton("apply");
		cancel_b  = new RJButton("cancel");
		done_b    = new RJButton("done");
		sel_all_b.setVisible(false);
		sel_all_b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int n = the_list.getItemCount();
				if (n > 0)
					the_list.getJList().setSelectionInterval(0, n - 1);
			}
		});

		// done stays the last button
		buttons_p = new JPanel();
		buttons_p.add(sel_all_b);
		buttons_p.add(apply_b);
		buttons_p.add(cancel_b);
		buttons_p.add(done_b);

		setLayout(new BorderLayout());
		add(the_list, BorderLayout.CENTER);
		add(buttons_p, BorderLayout.SOUTH);
	}

	public JObjList getTheList() { return the_list; }

	public void showSelAllB(boolean b) { sel_all_b.setVisible(b); }

	public RJButton getApplyB() { return apply_b; }
	public RJButton getCancelB() { return cancel_b; }
	public RJButton getDoneB() { return done_b; }

	public JPanel getButtonsP() { return buttons_p; }
}

package com.kb.util.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * searches a JObjList: find selects the first entry whose
 * displayed string contains the text, next the one after
 * the current selection.
 */
public class ListSearchPanel extends JPanel
{
	protected JObjList the_list;
	protected JTextField text_f;
	protected RJButton find_b;
	protected RJButton next_b;

	public ListSearchPanel(JObjList l)
	{
		the_list = l;
		text_f = new JTextField(20);
		find_b = new RJButton("find");
		next_b = new RJButton("next");

		find_b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search(0);
			}
		});
		ActionListener next_al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search(the_list.getSelectedIndex() + 1);
			}
		};
		next_b.addActionListener(next_al);
		text_f.addActionListener(next_al);

		JPanel b_p = new JPanel();
		b_p.add(find_b);
		b_p.add(next_b);
		setLayout(new BorderLayout());
		add(new JLabel("search for:"), BorderLayout.WEST);
		add(text_f, BorderLayout.CENTER);
		add(b_p, BorderLayout.SOUTH);
	}

	/**
	 * selects and shows the first match at or after start;
	 * returns its index, -1 if there is none
	 */
	protected int search(int start)
	{
		String s = text_f.getText();
		for (int i = start; i < the_list.getItemCount(); i++)
			if (String.valueOf(the_list.get(i)).indexOf(s) >= 0)
			{
				the_list.getJList().setSelectedIndex(i);
				the_list.getJList().ensureIndexIsVisible(i);
				return i;
			}
		getToolkit().beep();
		return -1;
	}
}

package com.kb.trans.gui;

import SwingEx.JListEx;

import com.kb.gui.KBIFrame;
import com.kb.trans.util.EDBCost;
import com.kb.util.gui.JObjList;
import com.kb.util.gui.ListSearchPanel;
import com.kb.util.gui.RJButton;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

//
//
// a panel structure that holds an EDBCostList and displays
// a separate EDBCostViewer
//
//
//

/**
 * Shows an EDBCostList inside of itself, and
 * displays an EDBCostViewer each time a cost is edited.
 */
public class EDBCostListPanel extends JPanel
{
    EDBCostList the_list;
    private RJButton edit_b, find_b, done_b;
    private JFrame list_searcher;
    
    public EDBCostListPanel(EDBCostList theECL)
    {
	the_list = theECL;
	build_components();
	add_behavior();
    }
    
    protected void build_components()
    {
	edit_b = new RJButton("edit");
	find_b = new RJButton("find");
	done_b = new RJButton("done");
	Container b_p = new JPanel();
	b_p.add(done_b);
	b_p.add(find_b);
	b_p.add(edit_b);

	this.setLayout(new GridBagLayout());
	GridBagConstraints cs = new GridBagConstraints();
	cs.weightx = 1.0;
	cs.weighty = 1.0;
	cs.fill = cs.BOTH;
	cs.insets = new Insets(4,4,4,4);
	cs.gridwidth = cs.REMAINDER;
	this.add(the_list,cs);

	cs.insets = new Insets(0,2,2,2);
	cs.weightx = 0.0;
	cs.weighty = 0.0;
	cs.fill = cs.NONE;
	this.add(b_p,cs);
    }
    protected void add_behavior()
    {
	ActionListener edit_b_l = new ActionListener() {
	    public void actionPerformed(ActionEvent theAE) {
		// getSelectedIndex gives -1 with no selection, which display_entry ignores.
		display_entry(((JListEx)the_list).getSelectedIndex());
	    }
	};
	edit_b.addActionListener(edit_b_l);
	find_b.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent theAE)
	    { EDBCostListPanel.this.showListSearcher(); }
	});
	((JObjList)the_list).addMouseListener(new MouseAdapter() {
	    public void mouseClicked(MouseEvent theME) {
		// A header or a mode row both lead to the same cost.
		if (theME.getClickCount() == 2)
		    display_entry(((JListEx)the_list).getSelectedIndex());
	    }
	});
    }

    public void showListSearcher()
    {
	// The search frame is built once and reused.
	if (list_searcher == null) {
	    ListSearchPanel lsp = new ListSearchPanel(the_list);
	    list_searcher = new KBIFrame();
	    ((KBIFrame)list_searcher).setDisposeOnClose(true);
	    list_searcher.setContentPane(lsp);
	    list_searcher.pack();
	}
	list_searcher.setVisible(true);
    }
    
    /**
     * Opens up a EDBCostViewer for the EDBCost
     * represented by entry cur_i.  If changes are
     * made to the EDBCost, they are reflected in
     * the EDBCostList's EDBCost.
     */
    final void display_entry(int cur_i)
    {
	if (cur_i == -1) return;
	EDBCost ec = the_list.getCost(cur_i);
	if (ec == null) return;
	
	// Modal, so this waits for the dialog to close; the list is rebuilt only on accept because
	// entry text never refreshes itself.
	if (EDBCostViewer.showDialog(ec,true)) {
	    the_list.updateCost(ec);
	}
    }

    public RJButton getDoneB() { return done_b; }
    public RJButton getEditB() { return edit_b; }
}

/*
 * Set Emacs C/C++ Indentation style
 * Local variables:
 * c-basic-offset: 4
 * End:
 */

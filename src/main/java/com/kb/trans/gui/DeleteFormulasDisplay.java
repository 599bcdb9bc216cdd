/*
 * A frame listing formulas from a FormulaBank, where the user can select all, unselect, delete the
 * selected ones or double-click one to view it. The constructor stores the list and bank, turns on
 * multiple selection, then lays out the components before add_behavior wires the buttons to them.
 * A deletion removes each chosen formula from both the displayed list and the bank, and the frame
 * hides once the list is empty. The list passed in is cast to JObjList, JListEx and JComponent, so
 * it must be all three.
 */
package com.kb.trans.gui;

import SwingEx.JListEx;

import com.kb.gui.KBIFrame;
import com.kb.logic.Formula;
import com.kb.logic.gui.FormViewer;
import com.kb.logic.gui.FormulaDList;
import com.kb.logic.util.FormulaBank;
import com.kb.logic.util.ParsingInfo;
import com.kb.util.AWT;
import com.kb.util.gui.JObjList;
import com.kb.util.gui.RJButton;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.SoftBevelBorder;

public class DeleteFormulasDisplay extends KBIFrame
{
    protected FormulaBank the_fb;
    protected FormulaDList the_rdl;
    
    protected JPanel buttons_p;
    private RJButton done_b, del_b, unsel_b, selall_b;
    
    private ParsingInfo the_pi;
    
    public DeleteFormulasDisplay(FormulaDList theFDL, FormulaBank theFB)
    {
	super("Delete Formulas");
	the_fb = theFB;
	the_rdl = theFDL;
	((JObjList)the_rdl).setMultipleMode(true);
	build_components();
	add_behavior();
    }
    
    
    protected void build_components()
    {
	done_b = new RJButton("done");
	unsel_b = new RJButton("unselect");
	selall_b = new RJButton("select all");
	del_b = new RJButton("delete");
	
	buttons_p = new JPanel();
	buttons_p.add(done_b);
	buttons_p.add(selall_b);
	buttons_p.add(unsel_b);
	buttons_p.add(del_b);
	
	Container c = new Panel();
	c.setLayout(new GridBagLayout());
	GridBagConstraints cs = new GridBagConstraints();
	
	// The list takes a whole row and stretches both ways with the frame; the button row below
	// keeps its natural size.
	cs.gridwidth = GridBagConstraints.REMAINDER;
	cs.fill = GridBagConstraints.BOTH;
	cs.weightx = 1.0;
	cs.weighty = 1.0;
	cs.insets = new Insets(3,3,3,3);
	((JComponent)the_rdl).setBorder(new SoftBevelBorder
					    (SoftBevelBorder.RAISED));
	c.add(the_rdl,cs);
							
	cs.insets = new Insets(0,0,0,0);
	cs.fill = GridBagConstraints.NONE;
	cs.weightx = 0.0;
	cs.weighty = 0.0;
	c.add(buttons_p,cs);

	setContentPane(c);
    }
    
    protected void add_behavior()
    {
	done_b.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e) {
		    setVisible(false);
		}
	    });
	selall_b.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e) {
		    // Builds every index 0..n-1 explicitly, e.g. for 3 items it selects {0,1,2}.
		    int num_items = ((JObjList)the_rdl).getItemCount();
		    int[] indices = new int[num_items];
		    for (int i=0; i<num_items; ++i) indices[i] = i;
		    ((JListEx)the_rdl).setSelectedIndices(indices);
		}
	    });
	unsel_b.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e) {
		    ((JListEx)the_rdl).clearSelection();
		}
	    });
	del_b.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e) { remove_selected(); }
	    });
	((JListEx)the_rdl).getJList().addMouseListener(new MouseAdapter()
	    {
		public void mouseClicked(MouseEvent e)
		{
		    // Only a double click opens a viewer; single clicks just change the selection.
		    if (e.getClickCount() != 2) return;
		    int index = ((JListEx)the_rdl).locationToIndex(e.getPoint());
		    // locationToIndex gives a negative index when the click maps to no item, so no viewer
		    // is opened then.
		    if (index >= 0) display_formula(the_rdl.getFormula(index));
		}	       
	    });
    }    

    final void display_formula(Formula theF)
    {
	if (theF == null) return;
	// Uses the_pi as set by setParsingInfo; it stays null until that call is made.
	FormViewer fv = new FormViewer(this,theF,the_pi,false);
	fv.setDisposeOnClose(true);
	fv.pack();
	fv.setVisible(true);
    }

    protected void remove_selected()
    {
	Cursor c = AWT.setToWait(this);
	try {
	    Formula f;
	    // Walks from the last index down, so deleting item i never shifts the items not yet
	    // visited. For example, with 0 and 2 selected, deleting 2 first leaves 0 where it was.
	    for (int i=((JObjList)the_rdl).getItemCount()-1; i>=0; i--)
		if (((JListEx)the_rdl).isSelectedIndex(i)) {
		    // The formula is read before the list entry is deleted, so the same formula is then
		    // removed from the bank.
		    f = the_rdl.getFormula(i);
		    ((JObjList)the_rdl).delete(i);
		    the_fb.delete(f);
		}
	} finally {
	    // Restores the previous cursor even if a deletion throws.
	    setCursor(c);
	}
	// With nothing left to delete, the frame hides itself.
	if (((JObjList)the_rdl).isEmpty()) setVisible(false);
    }

    public RJButton getDoneB() { return done_b; }
    public RJButton getUnSelAllB() { return unsel_b; }
    public RJButton getDelB() { return del_b; }
    /**
     * The argument is ignored; it returns the stored ParsingInfo.
     */
    public ParsingInfo getParsingInfo(ParsingInfo thePI) { return the_pi; }
    public void setParsingInfo(ParsingInfo theParsingInfo) {
	the_pi = theParsingInfo;
    }
}

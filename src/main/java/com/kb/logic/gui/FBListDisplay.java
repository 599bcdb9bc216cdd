package com.kb.logic.gui;

import SwingEx.JListEx;

import com.kb.logic.Formula;
import com.kb.logic.Struct;
import com.kb.logic.util.FormulaBank;
import com.kb.util.AWT;
import com.kb.util.gui.JObjList;
import com.kb.util.gui.RJButton;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ListSelectionModel;

/**
 *  Class to display formulas in a StructDList and support them being viewed and deleted.
 *This is done through the implementation of a BankListener and responding to the actions
 *received.
 */
public class FBListDisplay 
    extends StructListDisplay {

    private FormulaBank the_bank;

    /*
     *  The extra buttons
     */
    private RJButton delete_b;
    private RJButton view_b;



    /**
     *  Displays the formulas of a FormulaBank in a StructDList and keeps the
     *list in step with the bank.
     *<p>
     *@param slist the <code>StructDList</code>, the widget to display in
     *@param bank the <code>FormulaBank</code> to be interfaced to
     */
    public FBListDisplay (StructDList slist, FormulaBank bank) {
        super (slist);
        ((JListEx) slist).setSelectionMode (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // With multiple-interval selection, view and delete act on several formulas at once.
        this.the_bank = bank;

        add_buttons();
        define_behavior();
    }

    

    /** 
     *  Hooks up the bank listener and the actions of the buttons.
     */
    protected void define_behavior () {
        // Keeps the list in step with the bank. A remove drops the row if it is listed. An update
        // replaces the old row in place, or appends the new formula if the old one is not listed.
        // Other action kinds are ignored here.
        the_bank.addBankListener (new BankListener () {
                public void bankActionPerformed (BankAction e) {
                    StructDList sd = getStructSelector().getSList();
                    if (e.isRemoveAction()) {
                        int ind = ((JObjList) sd).indexOf (e.getFormula());
                        // -1 means the formula is not in the list, so there is nothing to remove.
                        if (ind != -1) {
                            ((JObjList) sd).delete (ind);
                        }
                    }
                    else if (e.isUpdateAction()) {
                        int old_ind = ((JObjList) sd).indexOf (e.getFormula());
                        if (old_ind != -1) {
                            ((JObjList) sd).replace (e.getNewFormula(), old_ind);
                        }
                        else {
                            sd.add (e.getNewFormula());
                        }
                    }
                }
            });

        // done hides this display
        getStructSelector().getDoneB().addActionListener (new ActionListener() {
                public void actionPerformed (ActionEvent e) {
                    setVisible (false);
                }
            });

        delete_b.addActionListener (new ActionListener() {
                public void actionPerformed (ActionEvent e) {
                    // The previous cursor is restored in finally, even if deleting throws.
                    Cursor cursor = AWT.setToWait (FBListDisplay.this);
                    try {
                        deleteSelected ();
                    }
                    finally {
                        setCursor (cursor);
                    }
                }
            });

        ActionListener view_al = new ActionListener () {
                public void actionPerformed (ActionEvent e) {
                    Cursor cursor = AWT.setToWait (FBListDisplay.this);
                    try {
                        viewSelected ();
                    }
                    finally {
                        setCursor (cursor);
                    }
                }
            };
        view_b.addActionListener (view_al);
    }



    /**
     *  Add the view, delete buttons before (well, maybe directly before) the "done" button.
     */
    protected void add_buttons () {
        delete_b = new RJButton ("delete");
        view_b = new RJButton ("view");
        
        Container buttons_p = getStructSelector().getButtonsP();
        
        // view goes just before the last component and delete right after it. For example, [a, b,
        // done] gives count 3: view at 2 yields [a, b, view, done], then delete at 3 yields [a, b,
        // view, delete, done].
        int last_ind = buttons_p.getComponentCount();
        if (last_ind >= 1) {
            buttons_p.add (view_b, last_ind-1);
            buttons_p.add (delete_b, last_ind);
        }
        else {
            buttons_p.add (view_b);
            buttons_p.add (delete_b);
        }
    }



    /**
     *  Spawns a FBFormViewer window for each selected formula.
     */
    protected void viewSelected () {
        // Each selected formula gets its own viewer, disposed on close. The cast assumes the list
        // holds only Formulas.
        Struct[] structs = getStructSelector().getSelectedStructs();
        for (int i = 0; i < structs.length; i ++) {
            FBFormViewer form = build_viewer ((Formula) structs [i]);
            form.setDisposeOnClose (true);
            form.pack();
            form.setVisible (true);
        }
    }


    protected FBFormViewer build_viewer (Formula formula) {
        // The viewer is non-modal, so several viewers and this list can be used at the same time.
        return new FBFormViewer (this, formula, the_bank, false);
    }

    

    /**
     *  Deletes the selected formulas from the bank.
     */
    protected void deleteSelected () {
        // The selection is taken once up front, so rows removed from the list during the loop
        // don't change which formulas get deleted.
        Struct[] structs = getStructSelector().getSelectedStructs();
        for (int i = 0; i < structs.length; i ++) {
            the_bank.delete ((Formula) structs [i]);
        }
    }

    public RJButton getDeleteB () {
        return this.delete_b;
    }
    
    public RJButton getViewB () {
        return this.view_b;
    }

    public FormulaBank getTheBank () {
        return this.the_bank;
    }
}

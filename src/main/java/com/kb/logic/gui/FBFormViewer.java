/*
 * Shows a Formula in a viewer tied to a FormulaBank and adds a delete button that removes the
 * shown formula from the bank. Accepted edits go back into the bank: if no formula was shown, the
 * parsed one is added; otherwise the old one is replaced through update. Parse and bank errors
 * appear in message dialogs and are not thrown.
 */
package com.kb.logic.gui;

import com.kb.logic.Expression;
import com.kb.logic.Formula;
import com.kb.logic.LogicError;
import com.kb.logic.util.FormulaBank;
import com.kb.logic.util.ParsingInfo;
import com.kb.util.gui.RJButton;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/** 
 *  Yet another formview.  Not really any different in basic functioning: the only 
 *special thing is it keeps a FormulaBank ref and includes a delete button.
 */
public class FBFormViewer 
    extends FormViewer {
    
    private FormulaBank the_bank;
    private RJButton delete_b;


    /**
     * The bank supplies the parsing info, so the bank must not be null here.
     */
    public FBFormViewer (Frame calling_frame, Formula cur_expr, FormulaBank bank, boolean modal) {
        super (calling_frame, cur_expr, bank.getParsingInfo(), modal);
        this.the_bank = bank;
    }

    public FBFormViewer (Dialog calling_dialog, Formula cur_expr, FormulaBank bank, boolean modal) {
        super (calling_dialog, cur_expr, bank.getParsingInfo(), modal);
        this.the_bank = bank;
    }

    /**
     * Adds a delete button to the "done" card, next to the done and edit buttons that the base
     * layout builds.
     */
    protected void build_rest (Expression cur_expr, ParsingInfo pars) {
        super.build_rest (cur_expr, pars);
        
        delete_b = new RJButton ("delete");
        delete_b.addActionListener (new ActionListener() {
                public void actionPerformed (ActionEvent e) {
                    // the_bank is read when the button is clicked, not when the listener is built.
                    // A null result from delete means the formula was not found.
                    boolean removed = the_bank.delete ((Formula) getExpr()) != null;
                    if (!removed) {
                        JOptionPane.showMessageDialog (FBFormViewer.this, 
                                                       "Unable to find the expression in the bank.", 
                                                       "Unable to find",
                                                       JOptionPane.ERROR_MESSAGE);
                    }
                }
            });

        buttons_p_done.add (delete_b);

        getDoneB().requestFocus();
    }


    /**
     * The shown formula is captured first because super.accept_expr replaces the displayed
     * expression with the parsed one.
     */
    protected Expression accept_expr() {
        //
        // t_formula is the formula that was displayed before the
        // text was read.
        //
        Formula t_formula = getForm();
        
        Formula ret = (Formula) super.accept_expr();

        if (ret == null) {
            JOptionPane.showMessageDialog (this, 
                                           "Could not parse the text for a formula.",
                                           "Parse error",
                                           JOptionPane.ERROR_MESSAGE);
            return null;
        }
        else {
            try {
                // This compares references: a newly parsed object triggers update, and the same
                // reference causes no change to the bank.
                if (t_formula == null) {
                    the_bank.add (ret);
                }
                else if (t_formula != ret) {
                    // the displayed formula changed, so replace it in the bank
                    the_bank.update (t_formula, ret);
                }
            }
            catch (LogicError e) {
                // The parsed formula is still returned even when the bank rejects it.
                JOptionPane.showMessageDialog (this, 
                                               "Error adding/updating formula bank with:\n"+ret,
                                               "Update error",
                                               JOptionPane.ERROR_MESSAGE);
            }
        }

        
        return ret;
    }
    
    

    public RJButton getDeleteB () {
        return this.delete_b;
    }

    public FormulaBank getTheBank () {
        return this.the_bank;
    }
}

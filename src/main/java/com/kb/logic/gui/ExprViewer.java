package com.kb.logic.gui;

import com.kb.gui.KBIDialog;
import com.kb.logic.Expression;
import com.kb.logic.util.ParsingInfo;
import com.kb.util.gui.RJButton;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.border.SoftBevelBorder;

/** 
 *  A simple class to view Expressions.  
 *<p>
 *@see ExprTextArea for more info on how exactly the Expression is represented.
 *@see FormViewer for a viewer with protection for Expression view.
 *@see FBFormViewer for an extension to protect the active Expression from changes in a FormulaBank
 */
public class ExprViewer 
    extends KBIDialog {
    
    protected JPanel buttons_p;
    //    the card layout of buttons_p
    protected CardLayout buttons_p_clay;
        
    protected JPanel buttons_p_done;
    protected JPanel buttons_p_accept;

    /** 
     *  The <code>ExprTextComponent</code> used to read/display the given Expression.  
     */
    protected ExprTextArea expr_ta;
    private JPanel expr_p;

    /** 
     *  Handles the dismissal of the dialogue.
     */
    private RJButton done_b;

    /** 
     *  Lets the user edit the Expression directly.
     */
    private RJButton edit_b;

    /** 
     *  Returns the <code>Expression</code> distilled from the text
     *in the <code>ExprTextArea</code>.
     */
    private RJButton accept_b;
    
    /** 
     *  Cancels all edits and reverts to the original text.
     */ 
    private RJButton reject_b;

    /** 
     *  The ParsingInfo used by this ExprViewer.  It isn't usually necessary.
     */
    private ParsingInfo parsing_info;
    
    
    /**
     *  Dialog constructor.  Builds the view of the given <code>Expression</code>.
     * The Expression is not editable until the edit button is clicked.

     *@param cur_expr The expression to be viewed
     *@param info The parsing info used to read the edited text
     *@param modal Whether the dialog should be modal
     */
    public ExprViewer (Dialog calling_dialog, Expression cur_expr, ParsingInfo info, boolean modal) {
        super (calling_dialog, "Expression", modal);
        // build_rest runs inside the superclass constructor, so a subclass override sees the
        // subclass fields still unassigned. Anything an override needs must not come from its own
        // fields.
        build_rest (cur_expr, info);
    }

    /**
     *  Dialog constructor.  Builds the view of the given <code>Expression</code>.
     * The Expression is not editable until the edit button is clicked.

     *@param cur_expr The expression to be viewed
     *@param info The parsing info used to read the edited text
     *@param modal Whether the dialog should be modal
     */
    public ExprViewer (Frame calling_frame, Expression cur_expr, ParsingInfo info, boolean modal) {
        super (calling_frame, "Expression", modal);

        build_rest (cur_expr, info);
    }

    /** 
     *  Construct the GUI part.
     */
    protected void build_rest (Expression cur_expr,  ParsingInfo info) {
        // the parsing info must be set before the expression panel is built
        this.parsing_info = info;

        // Both panels must exist before the layout below, which adds expr_p and buttons_p to
        // main_p.
        build_expr_panel (cur_expr);
        build_buttons_panel();

        // now put it into a layout
        GridBagConstraints gbc = new GridBagConstraints();
        // Each component takes a whole row (REMAINDER). The expression row gets all the extra
        // space and stretches both ways.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets ( 2, 2, 2, 2 );
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;
        JPanel main_p = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        main_p.setLayout (gbl);

        //
        // expression area and buttons
        //
        main_p.add (expr_p, gbc);

        // The buttons row keeps its natural size and stays centred when the dialog is resized.
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        main_p.add (buttons_p, gbc);

        setContentPane (main_p);
    }
    
    protected void build_expr_panel (Expression cur_expr) {
        // A text area assigned beforehand, for example by an overriding build_rest before it calls
        // super, is kept. Otherwise the overridable build_default_text_area supplies one.
        if (expr_ta == null) {
            expr_ta = build_default_text_area (cur_expr);
        }
        
        // With no parsing info the text area is left without one. setParsingInfo can supply it
        // later.
        if (parsing_info != null) {
            expr_ta.setParsingInfo (parsing_info);
        }

        // now put the proper pane into a panel

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = new Insets ( 2, 2, 2, 2 );
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.BOTH;

        expr_p = new JPanel();
        expr_p.setBorder (new SoftBevelBorder (SoftBevelBorder.RAISED));
        GridBagLayout gbl = new GridBagLayout();
        expr_p.setLayout (gbl);

        expr_p.add (expr_ta, gbc);

    }

    //
    // methods for overloading
    //

    /**
     *  Method to construct the default <code>ExprTextArea</code>.  Meant for overloading
     *by subclasses.
     */
    protected ExprTextArea build_default_text_area (Expression cur_expr) {
        return new ExprTextArea (cur_expr);
    }

    /**
     * Builds the default and edit/accept tabs and gives them the action listeners
     *needed to do the right thing.
     */
    protected void build_buttons_panel () {
        done_b = new RJButton ("done");
        edit_b = new RJButton ("edit");
        reject_b = new RJButton ("reject");
        accept_b = new RJButton ("accept");

        // Two cards: "done" (done, edit) is the first added and so shown first, and "accept"
        // (accept, reject) is shown while editing. The card names must match the show() calls
        // below.
        buttons_p_clay = new CardLayout (2, 2);
        buttons_p_done = new JPanel();
        buttons_p_accept = new JPanel();

        buttons_p_done.add (done_b);
        buttons_p_done.add (edit_b);

        buttons_p_accept.add (accept_b);
        buttons_p_accept.add (reject_b);

        buttons_p = new JPanel();
        buttons_p.setLayout (buttons_p_clay);
        buttons_p.add (buttons_p_done, "done");
        buttons_p.add (buttons_p_accept, "accept");

        //
        // busy tedious worker bee part
        //

        // done: hide the dialog
        done_b.addActionListener (new ActionListener() {
                public void actionPerformed (ActionEvent e) {
                    setVisible (false);
                }
            });

        // edit: make the text editable and show the accept/reject buttons
        edit_b.addActionListener (new ActionListener() {
                public void actionPerformed (ActionEvent e) {
                    expr_ta.setEditable (true);
                    buttons_p_clay.show (buttons_p, "accept");
                }
            });

        // accept: take info in text area and apply it to the underlying expression
        accept_b.addActionListener (new ActionListener() {
                public void actionPerformed (ActionEvent e) {
                    // View mode is restored before the text is read, so a failed parse still
                    // leaves the dialog read-only. accept_expr then puts the old expression back
                    // on screen.
                    buttons_p_clay.show (buttons_p, "done");
                    expr_ta.setEditable (false);
                    accept_expr();
                }
            });
            
        // reject: return to write-protected mode and reset the text in the ta
        reject_b.addActionListener (new ActionListener() {
                public void actionPerformed (ActionEvent e) {
                    buttons_p_clay.show (buttons_p, "done");
                    expr_ta.setEditable (false);
                    // Edits are discarded by redisplaying the expression still held by the text
                    // area.
                    expr_ta.dispExpr();
                }
            });
    }


    /**
     * Reads the expression from the text area and sets it.
     *<p>
     *The semantics currently dictate: if a new expression is accepted, the previous
     *is discarded and the new sits in its place.  If nothing could be read, the
     *current expression is displayed again.
     *<p>
     *This method returns the new expression or null so that error handling can be done outside.
     *
     *@return the new expression, or null if none could be read
     */
    protected Expression accept_expr () {
        // A null result means nothing could be read. The text area is then refreshed so the
        // rejected text does not stay on screen.
        Expression new_expr = readAndSetExpr();

        if (new_expr == null) {
            expr_ta.dispExpr();
        }

        return new_expr;
    }

    

    /** 
     *  Methods for manipulation of components.
     */

    public Expression readAndSetExpr () {
        return expr_ta.readAndSetExpr();
    }
    

    public void setExpr (Expression new_expr) {
        // Delegates to the text area, which exists once construction has finished.
        expr_ta.setExpr (new_expr);
    }

    public Expression getExpr () {
        return expr_ta.getExpr();
    }
    
    public ExprTextArea getExprTA () {
        return this.expr_ta;
    }

    
    /** 
     *  Methods for accessing the parts of the GUI.
     */

    public RJButton getDoneB () {
        return this.done_b;
    }

    public RJButton getEditB () {
        return this.edit_b;
    }

    public RJButton getRejectB () {
        return this.reject_b;
    }

    public RJButton getAcceptB () {
        return this.accept_b;
    }

    public void setParsingInfo (ParsingInfo go_get_logged) {
        this.parsing_info = go_get_logged;
        // Keeps the viewer and its text area in step. expr_ta is null only before build_expr_panel
        // has run.
        if (expr_ta != null) {
            expr_ta.setParsingInfo (go_get_logged);
        }
    }

    public ParsingInfo getParsingInfo () {
        return this.parsing_info;
    }

    /** 
     *  Provide a way to put a customized button in the viewer.  Of course,
     *this is best done inside a overloaded <code>build_rest()</code>.
     */
    public void addButton (RJButton new_button) {
        // Custom buttons go on the "done" card only, so they are hidden while the expression is
        // being edited.
        buttons_p_done.add (new_button);
    }
}

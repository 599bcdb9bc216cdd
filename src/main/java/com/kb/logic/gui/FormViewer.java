package com.kb.logic.gui;

import com.kb.logic.Expression;
import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.util.MiscLogic;
import com.kb.logic.util.ParsingInfo;
import com.kb.util.gui.RJButton;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Viewer for formulas. It adds an "edb" button that wraps one rule antecedent in the parsing
 * info's EDB predicate.
 */
public class FormViewer extends ExprViewer {
  private RJButton edb_b;

  public FormViewer (Frame the_frame, Formula form, ParsingInfo pinf, boolean f_or_d) {
    super(the_frame, form, pinf, f_or_d);
  } // FormViewer

  public FormViewer (Dialog the_dialog, Formula form, ParsingInfo pinf, boolean f_or_d) {
    super(the_dialog, form, pinf, f_or_d);
  } // FormViewer

  protected void build_rest (Expression expr, ParsingInfo pinf) {
    super.build_rest(expr, pinf);
    edb_b = new RJButton("edb");
    edb_b.addActionListener(new ActionListener() {
      public void actionPerformed (ActionEvent evt) {
        add_edb();
      } // actionPerformed
    } // anonymous class
    );

    // The button is always added to the panel. Whether it shows depends only on an EDB being
    // present.
    buttons_p_accept.add(edb_b);

    // Visibility of the edb button depends on the parsing information
    // containing an edb
    if (pinf != null && pinf.getEDB() != null)
      edb_b.setVisible(true);
    else 
      edb_b.setVisible(false);
  } // build_rest 

  /**
   * Does nothing unless there is parsing info with an EDB, the formula is a Rule, and the caret
   * maps to an antecedent index of at least 1.
   */
  protected void add_edb () {
    Predicate edb = null;
    Formula   form = null;

    // Check if I have an edb predicate
    if (getParsingInfo() == null) return;
    edb = getParsingInfo().getEDB();
    if (edb == null) return;

    // If I get here, it is presumed that the user intends to replace
    // one of the antecedents with the edb.  So get the Formula and
    // see in what context I am.  Only rules are handled
    if ((form = getForm()) == null || !(form instanceof Rule)) return;

    int ind_txt = -1;
    int index = -1;

    ind_txt = expr_ta.getCaretPosition();
    if ((index = MiscLogic.withinRuleString (expr_ta.getText(), ind_txt)) < 1)
      return;

    // Wrap the antecedent under the caret with the edb
    form.replaceAnteAt(new Literal(edb, form.anteAt(index)), index);

    // After wrapping, the "done" card is shown and the text is locked against editing.
    setForm(form);
    buttons_p_clay.show(buttons_p, "done");
    expr_ta.setEditable(false);
  } // add_edb 

  public RJButton getEDBB () { return edb_b; } 

  public void setForm (Formula form) {
    setExpr(form);
  } // setForm 

  public Formula getForm () {
    return (Formula)getExpr();
  } // getForm 

  protected void build_expr_panel (Expression expr) {
    // Pretty printing is forced on whatever the global flag. The area is assigned before the
    // superclass builds the panel.
    expr_ta = new FormTextArea((Formula)expr,true);
    super.build_expr_panel(expr);
  } // build_expr_panel 

  protected ExprTextArea build_default_text_area(Expression expr) { 
    return new FormTextArea((Formula)expr,true); 
  } // build_default_text_area

} // FormViewer

package com.kb.logic.depgraph;

import com.kb.graph.GraphError;
import com.kb.logic.Expression;
import com.kb.logic.Formula;
import com.kb.logic.gui.FormViewer;
import com.kb.logic.util.ParsingInfo;
import com.kb.util.gui.RJButton;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * DGFormViewer allows you to view a formula in DG. You can edit the formula and the display will
 * automatically make the changes to the formula in DG. You can also delete a formula from DG using DGFormViewer.
 */
public class DGFormViewer extends FormViewer {
  // The graph that the_form is in (assumed to be)
  private DependencyGraph the_dg;
  private Formula the_form;
  private RJButton delete_b;

  // ------------ Constructors ----------------
  public DGFormViewer(Frame o, Formula f, DependencyGraph dgi, boolean en) {
    // The graph's parsing info is used, so edited text is parsed against the graph.
    super(o, f, dgi.getParsingInfo(), en);
    the_dg = dgi;
  }

  public DGFormViewer(Dialog o, Formula f, DependencyGraph dgi, boolean en) {
    super(o, f, dgi.getParsingInfo(), en);
    the_dg = dgi;
  }

  // --------------- Interface Construction -----------------

  protected void build_rest(Expression f, ParsingInfo pi) {
    super.build_rest(f, pi);
    delete_b = new RJButton("delete");
    delete_b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Did they really delete it from the dep graph
        if (null == the_dg.remove(getForm())) {
          JOptionPane.showMessageDialog(DGFormViewer.this,
              "Unable to find the expression in the dependency graph.", "Find Error",
              JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    buttons_p_done.add(delete_b);

    // Done button hides the window
    ActionListener done_handler = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    };
    getDoneB().addActionListener(done_handler);
  }

  // ---------------- Private Method ----------------
  protected Expression accept_expr() {
    // Read before the superclass parse so the graph update targets the form shown until now.
    Formula f = getForm();
    Formula f2 = (Formula) super.accept_expr();
    if (f2 == null) {
      JOptionPane.showMessageDialog(DGFormViewer.this, "Could not parse the text for a formula.",
          "Parse Error", JOptionPane.ERROR_MESSAGE);
      return (null);
    }
    // Could throw an error
    try {
      // With no previous form the parsed one is added; otherwise it replaces the old one.
      if (f == null) {
        the_dg.add(f2);
      } else {
        the_dg.replace(f, f2);
      }
    } catch (GraphError e) {
      // A GraphError is only reported; f2 is still returned to the caller.
      JOptionPane.showMessageDialog(DGFormViewer.this,
          "Error adding/updating the dep graph with:\n" + f2, "Update Error",
          JOptionPane.ERROR_MESSAGE);
    }
    return (f2);
  } // accept_expr

  protected void add_edb() {
    super.add_edb();
    // The form better be in the graph
    Formula f = getForm();
    // Precondition: the form must already be in the graph. Replacing it with itself re-enters it
    // after the superclass step.
    the_dg.replace(f, f);
  }

  // ----------------- Selectors -------------------
  public RJButton getDeleteB() {
    return delete_b;
  }

  public DependencyGraph getTheDG() {
    return the_dg;
  }
} // end of DGFormViewer

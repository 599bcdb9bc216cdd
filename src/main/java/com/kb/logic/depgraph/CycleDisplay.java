/*
 * Shows one cycle of dependency-graph edges in a modal dialog, with the source terms on the left
 * and each edge's formula on the right. showCycle fills both lists and term_map, which links each
 * term to the formulas whose conclusion functors are that term. The selection listeners use
 * term_map to keep the two lists' selections in step. Deleting selected terms removes their
 * formulas through StratUpdate and counts them. A graph listener drops a formula row when the
 * graph reports that formula removed, and showCycle blocks until the dialog hides, then returns
 * the count.
 */
package com.kb.logic.depgraph;

import SwingEx.JListEx;

import com.kb.graph.GraphView;
import com.kb.graph.Vertex;
import com.kb.graph.gui.GraphAction;
import com.kb.graph.gui.GraphListener;
import com.kb.gui.KBIDialog;
import com.kb.gui.KBIFrame;
import com.kb.logic.Expression;
import com.kb.logic.Formula;
import com.kb.logic.Term;
import com.kb.logic.gui.ExprDList;
import com.kb.logic.gui.StructDList;
import com.kb.logic.util.MiscLogic;
import com.kb.util.gui.RJButton;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CycleDisplay extends KBIDialog {
  /**
   * Keys are the distinct source terms of the current cycle and values are ArrayLists of Formula.
   * Rebuilt on every showCycle call; remove_term drops a term's entry.
   */
  private final Hashtable term_map = new Hashtable();
  // Maps Term -> Collection of Formula
  private DGEdge[] the_cycle;
  // Just for convenience.
  StructDList forms_list;
  private ExprDList terms_list;
  private RJButton done_b;
  private RJButton delete_b;
  private RJButton view_b;

  /**
   * Row count given to both lists' constructors; the one-argument constructor uses 10.
   */
  private int list_length;
  /**
   * Reset to zero by showCycle and raised by remove_term, by the size of the deleted term's
   * formula list.
   */
  private int number_deleted;
  /**
   * Source of the dependency graph (getDG) and of the StratUpdate used for deletions.
   */
  final Stratify the_strat;

  // -------------- Constructor and Initialization ---------------------
  public CycleDisplay(Stratify s) {
    this(s, 10);
  }

  public CycleDisplay(Stratify s, int ll) {
    // modal with a new frame as it's parent
    super(new KBIFrame(), "Cycle Display", true);
    the_strat = s;
    list_length = ll;
    number_deleted = 0;
    // build_comps must run first, because add_behavior attaches listeners to the lists and buttons
    // it creates.
    build_comps();
    add_behavior();
  }

  protected void build_comps() {
    done_b = new RJButton("done");
    delete_b = new RJButton("delete");
    view_b = new RJButton("view");
    Container button_p = new JPanel();
    button_p.add(done_b);
    button_p.add(delete_b);
    button_p.add(view_b);

    forms_list = new StructDList(list_length, true);
    terms_list = new ExprDList(list_length, true);

    // Just make the forms list a little wider to compensate for multi-selection.
    Dimension forms_dim = ((JComponent) forms_list).getPreferredSize();
    // Widens only the preferred width, for example from 200 to 350 pixels; the height stays
    // unchanged.
    int width_inc = 150;
    Dimension add_dim = new Dimension(forms_dim.width + width_inc, forms_dim.height);
    ((JComponent) forms_list).setPreferredSize(add_dim);

    JSplitPane split = new JSplitPane();
    split.setLeftComponent(terms_list);
    split.setRightComponent(forms_list);
    split.setDividerLocation(110);

    GridBagConstraints constraints = new GridBagConstraints();
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    // REMAINDER ends the row after each added component, so the button panel is placed below the
    // split pane.
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.fill = GridBagConstraints.BOTH;
    Container cp = new JPanel();
    cp.setLayout(new GridBagLayout());
    cp.add(split, constraints);

    // The button panel keeps its natural size and takes no extra space, so the split pane gets all
    // of the resize.
    constraints.fill = GridBagConstraints.NONE;
    constraints.weightx = 0;
    constraints.weighty = 0;
    cp.add(button_p, constraints);
    setContentPane(cp);
  }

  protected void add_behavior() {
    // remove the associated formula
    getDG().addGraphListener(new GraphListener() {
      public void graphActionPerformed(GraphAction a) {
        if (!(a instanceof DepGraphAction)) {
          return;
        }
        DepGraphAction dg_a = (DepGraphAction) a;
        if (!dg_a.isFormulaAction()) {
          return;
        }
        if (dg_a.isRemoveAction()) {
          int form_index = forms_list.indexOf(dg_a.getFormula());
          if (form_index != -1) {
            forms_list.delete(form_index);
          }
        }
      }

      protected void finalize() throws Throwable {
        GraphView g = getDG();
        if (g != null) {
          g.removeGraphListener(this);
        }
        super.finalize();
      }
    });

    // Select the corresponding terms
    forms_list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // The event gives only the bounds of the changed range, so every row in it is rechecked.
        // For example, moving a single selection from row 1 to row 4 gives the range 1..4, and
        // rows 2 and 3 return early because their state already agrees.
        int lower = e.getFirstIndex();
        int upper = e.getLastIndex();
        for (int i = lower; i <= upper; i++) {
          handle_form_selection(i);
        }
      }
    });
    // Allow double-clicking to bring up forms for editing.
    forms_list.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() != 2) {
          return;
        }
        Formula f = (Formula) forms_list.getSelectedStruct();
        if (f == null) {
          return;
        }
        DGFormViewer fe = new DGFormViewer(CycleDisplay.this, f, the_strat.getDG(), false);
        fe.setDisposeOnClose(true);
        fe.pack();
        fe.setVisible(true);
      }
    });
    // select the corresponding formulas
    terms_list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        int lower = e.getFirstIndex();
        int upper = e.getLastIndex();
        for (int i = lower; i <= upper; i++) {
          handle_term_selection(i);
        }
      }
    });
    done_b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Hiding the dialog releases the blocked setVisible(true) in showCycle, which then returns
        // number_deleted.
        CycleDisplay.this.setVisible(false);
      }
    });
    view_b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        CycleDisplay.this.display_selected();
      }
    });
    delete_b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        CycleDisplay.this.delete_selected();
      }
    });
  }

  // -------------- Interface ---------------------------

  // Displays the cycle and returns the number of facts deleted as a result
  public int showCycle(DGEdge[] the_cy) {
    the_cycle = the_cy;
    // Clear both lists
    terms_list.clearList();
    forms_list.clearList();
    // get the source vertices of the cycle's edges
    Vertex[] sources = getDG().sourcesForEdges(the_cycle);
    // The map is rebuilt for the new cycle. The lookup relies on Term equality, so sources a, b, a
    // give the list entries a and b.
    term_map.clear();
    for (int i = 0; i < sources.length; i++) {
      Term t = ((DGVertex) sources[i]).getTerm();
      if (!term_map.containsKey(t)) {
        term_map.put(t, new ArrayList(2));
        // Guaranteed distinct
        terms_list.add(t);
      }
    }
    for (int i = 0; i < the_cycle.length; i++) {
      Formula f = (the_cycle[i]).getFormula();
      // Each conclusion functor is looked up directly in term_map, so it must already be a source
      // term added by the loop above.
      Term[] con = MiscLogic.functorsFrom(f.conclusions());
      // ------------- Add the formula to the term_map ---------------------
      for (int ti = 0; ti < con.length; ti++) {
        ((ArrayList) term_map.get(con[ti])).add(f);
      }
      // --------------- Add to the formula list ---------------------
      forms_list.addStruct(f);
    }
    // Reset just before showing, so the count covers only deletions made while this cycle is on
    // screen.
    number_deleted = 0;
    // modal
    setVisible(true);
    return number_deleted;
  }

  // -------- Private Behavior Methods ---------------
  protected void display_selected() {
    // Opens a viewer for the single selected term's vertex and does nothing if no term is selected
    // or the graph has no vertex for it.
    Expression sel_expr = terms_list.getSelectedExpr();
    if (sel_expr == null) {
      return;
    }
    DGVertex v = getDG().getDGVertex((Term) sel_expr);
    if (v == null) {
      return;
    }
    DGVertexViewer ev = new DGVertexViewer(v, getDG());
    ev.pack();
    ev.setVisible(true);
  } // display_selected

  /**
   * Maps a term's formulas to their rows in forms_list. The result is an empty array for an
   * unknown term, and a row is -1 for a formula already removed from the list.
   */
  protected int[] formsIndiciesFor(Term t) {
    ArrayList the_fs = (ArrayList) term_map.get(t);
    if (the_fs == null) {
      return new int[0];
    }
    int[] ret_val = new int[the_fs.size()];
    for (int i = 0; i < ret_val.length; i++) {
      ret_val[i] = forms_list.indexOf(((Formula) the_fs.get(i)));
    }
    return ret_val;
  }

  protected void handle_form_selection(int form_index) {
    Formula changed_f = (Formula) forms_list.getStruct(form_index);
    ArrayList val_coll = null;

    // find the term that's involved with form_index
    Term the_term = null;
    for (Enumeration enum_ = term_map.keys(); enum_.hasMoreElements();) {
      Term t_key = (Term) enum_.nextElement();
      ArrayList the_vals = (ArrayList) term_map.get(t_key);
      if (the_vals.contains(changed_f)) {
        the_term = t_key;
        val_coll = the_vals;
        break;
      }
    }
    if (the_term == null) {
      return;
    }
    // Make sure they "agree"
    int the_t_index = terms_list.indexOf(the_term);
    boolean form_sel = ((JListEx) forms_list).isSelectedIndex(form_index);
    boolean term_sel = ((JListEx) terms_list).isSelectedIndex(the_t_index);
    if (form_sel == term_sel) {
      return;
    }
    // The term follows the formula. Deselecting any one formula of a term deselects the term, even
    // if its other formulas stay selected.
    if (form_sel && !term_sel) {
      terms_list.addSelection(the_t_index);
    } else {
      terms_list.deselect(the_t_index);
    }
  }

  protected void handle_term_selection(int term_index) {
    // Skips the -1 index that a list can report when it has no selection.
    if (term_index == -1) {
      return;
    }
    // get the selected term
    Term sel_term = (Term) terms_list.get(term_index);
    if (sel_term == null) {
      return;
    }
    int[] the_forms = formsIndiciesFor(sel_term);

    // Now make the formula list selections and the term list selections agree.
    boolean term_sel = ((JListEx) terms_list).isSelectedIndex(term_index);
    for (int fi = 0; fi < the_forms.length; fi++) {
      if (the_forms[fi] == -1) {
        continue;
      }
      boolean form_sel = ((JListEx) forms_list).isSelectedIndex(the_forms[fi]);
      if (term_sel && !form_sel) {
        forms_list.addSelection(the_forms[fi]);
      } else if (!term_sel && form_sel) {
        forms_list.deselect(the_forms[fi]);
      }
    }
  }

  protected void delete_selected() {
    // Walks from the last row to the first, so deleting a row never shifts a row still to be
    // checked. With rows 1 and 3 selected, row 3 goes first and row 1 keeps its index.
    for (int i = terms_list.getItemCount() - 1; i >= 0; i--) {
      if (((JListEx) terms_list).isSelectedIndex(i)) {
        remove_term(i);
      }
    }
    if (terms_list.isEmpty()) {
      // Once every term is deleted, the dialog closes itself as if done had been clicked.
      done_b.doClick();
    }
  }

  protected void remove_term(int term_index) {
    // Remove the term and its dependents
    Term the_term = (Term) terms_list.get(term_index);
    if (the_term == null) {
      return;
    }
    terms_list.delete(term_index);
    // Get the associated formulas
    ArrayList the_fs = (ArrayList) term_map.get(the_term);
    if (the_fs == null) {
      return;
    }
    // The count is the number of formulas mapped to the term, not a count of removals confirmed by
    // StratUpdate.
    int fdc = the_fs.size();
    for (int i = 0; i < fdc; i++) {
      getSU().remove(((Formula) the_fs.get(i)));
    }
    // Update statistics
    number_deleted += fdc;
    term_map.remove(the_term);
  }

  // ------------ Selectors only ---------------------

  public RJButton getDoneB() {
    return done_b;
  }

  public RJButton getDeleteB() {
    return delete_b;
  }

  public RJButton getViewB() {
    return view_b;
  }

  public Stratify getStratify() {
    return the_strat;
  }

  public DependencyGraph getDG() {
    // Fetched from the_strat on every call rather than cached.
    return the_strat.getDG();
  }

  public StratUpdate getSU() {
    return the_strat.getStratUpdate();
  }
} // end class

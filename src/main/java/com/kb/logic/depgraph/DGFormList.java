package com.kb.logic.depgraph;

import com.kb.graph.gui.GraphAction;
import com.kb.graph.gui.GraphListener;
import com.kb.logic.Formula;
import com.kb.logic.Struct;
import com.kb.logic.gui.StructDList;

import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * DGFormList presents the Formulas of a DependencyGraph. If the view option is set and a formula is
 * double clicked, the formula will be displayed for viewing and editing. DGFormList listens to the
 * DependencyGraph and removes formulas that are removed from it.
 */
public class DGFormList extends StructDList implements GraphListener {
  private DependencyGraph the_dg;
  boolean view_option = false;

  // ----------------------------------------------------------------------------------------

  public DGFormList(DependencyGraph d) {
    this(d, 10);
  }

  public DGFormList(DependencyGraph d, int l) {
    this(d, l, false);
  }

  /**
   * l is the visible row count and m enables multi-selection. The list registers with the graph
   * here, so removals are mirrored from creation on.
   */
  public DGFormList(DependencyGraph d, int l, boolean m) {
    super(l, m);
    the_dg = d;
    // Double clicking brings up a DGFormViewer with this form
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() != 2) {
          return;
        }
        // Double-click viewing stays off until setViewOption(true); DGFormListDisplay turns it on.
        if (!view_option) {
          return;
        }
        int cl = getSelectedIndex();
        if (cl == -1) {
          return;
        }
        displayFormula(cl);
      }
    });
    the_dg.addGraphListener(this);
  }

  // ---------------- Formula specific methods ----------------

  public void addFormula(Formula f) {
    addStruct(f);
  }

  public void addFormula(Formula f, int s) {
    addStruct(f, s);
  }

  public Formula getFormula(int s) {
    return (Formula) getStruct(s);
  }

  public Formula getFormula(Formula f) {
    return (Formula) getStruct(f);
  }

  public Formula getSelectedFormula() {
    return (Formula) getSelectedStruct();
  }

  public Formula[] getSelectedFormulas() {
    Struct[] strs = getSelectedStructs();
    Formula[] ret_val = new Formula[strs.length];
    // Throws ArrayStoreException if any selected struct is not a Formula.
    System.arraycopy(strs, 0, ret_val, 0, strs.length);
    return ret_val;
  }

  public void setViewOption(boolean v) {
    view_option = v;
  }

  public void displayFormula(int the_index) {
    Formula f = getFormula(the_index);
    if (f == null) {
      return;
    }
    DGFormViewer fe = new DGFormViewer(new Frame(), f, the_dg, false);
    fe.pack();
    fe.setVisible(true);
  }

  // --- GraphListener interface
  public void graphActionPerformed(GraphAction e) {
    if (!(e instanceof DepGraphAction)) {
      return;
    }
    DepGraphAction de = (DepGraphAction) e;
    if (!de.isRemoveAction()) {
      return;
    }
    if (!de.isFormulaAction()) {
      return;
    }
    Formula f = de.getFormula();
    // The global Struct equality setting is saved and restored in finally. This holds whatever
    // delete does to it, even if delete throws.
    int strict = Struct.useStrict();
    try {
      delete(f); // For Struct List, the struct is the key
    } finally {
      Struct.setEqualitySetting(strict);
    }
  }

  protected void finalize() throws Throwable {
    if (the_dg != null) {
      the_dg.removeGraphListener(this);
    }
    super.finalize();
  }
} // DGFormList

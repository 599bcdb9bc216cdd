package com.kb.logic.depgraph;

import com.kb.graph.GraphView;
import com.kb.graph.gui.GraphAction;
import com.kb.logic.Formula;

/**
 * A GraphAction on a formula of a DependencyGraph: the formula was added
 * to or removed from the graph.
 */
public class DepGraphAction extends GraphAction {
  protected Formula the_form;

  public DepGraphAction(GraphView g, int type, Formula f) {
    super(g, type);
    the_form = f;
  }

  public Formula getFormula() { return the_form; }

  public boolean isFormulaAction() { return the_form != null; }
} // DepGraphAction

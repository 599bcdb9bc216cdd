package com.kb.logic.depgraph;

import com.kb.graph.gui.GraphList;

/**
 * A GraphList over the vertices of a DependencyGraph.
 */
public class DepGraphList extends GraphList {
  private DependencyGraph the_dg;

  public DepGraphList(DependencyGraph g) {
    super(g);
    the_dg = g;
  }

  public DependencyGraph getDepGraph() { return the_dg; }
} // DepGraphList

/*
 * A depth-first search action that aborts the search when it finds a cycle containing a negative
 * edge. It throws NegCycleEncountered holding that cycle's edges. Only edges leading back into a
 * grey vertex are examined.
 */
package com.kb.logic.depgraph;

import com.kb.graph.DFS;
import com.kb.graph.Edge;
import com.kb.graph.TraverseAction;
import com.kb.graph.Vertex;

public class NegCycleTA implements TraverseAction {

  private final DFS dfs;
  
  public NegCycleTA(DFS _dfs) { this.dfs = _dfs; }

  public void call(Vertex v) { return; }
  public void call(Edge the_edge) {
    // An edge into a grey vertex closes a cycle back to a vertex that is still being explored.
    if (dfs.isGrey(the_edge.dest())) {
      DGEdge[] elev = negArcUsed((DGEdge)the_edge);
      if (elev != null)
	throw new NegCycleEncountered(elev);
    }
  }

  private DGEdge[] negArcUsed(DGEdge the_e) {
    // The search's path from the edge's destination back to its source; null means no cycle is
    // reported.
    Edge[] reverse_path = dfs.path(the_e.dest(), the_e.src());
    if (reverse_path == null) 
      return null;
    if (the_e.isNeg()) 
      return make_cycle(the_e, reverse_path);
    for (int i = 0; i < reverse_path.length; i++) {
      DGEdge the_dge = (DGEdge)reverse_path[i];
      if (the_dge.isNeg())
	return make_cycle(the_e, reverse_path);
    }
    return null;
  }

  private DGEdge[] make_cycle(DGEdge the_e, Edge[] reverse_path) {
    // The cycle is the reverse path followed by the closing edge. For example, a 2-edge path gives
    // an array of 3 with the_e last.
    DGEdge[] the_cycle = new DGEdge[reverse_path.length + 1];
    System.arraycopy(reverse_path, 0, the_cycle, 0, reverse_path.length);
    the_cycle[reverse_path.length] = the_e;
    return the_cycle;
  }
}

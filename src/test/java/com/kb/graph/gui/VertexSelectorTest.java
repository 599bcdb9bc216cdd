/*
 * Checks vertex selection on the graph a>b>c plus an isolated d. It works through GraphListPanel,
 * whose add button opens a VertexSelector and whose apply appends the chosen vertices to the
 * GraphList, and also on a standalone selector for select-all and entry removal.
 */
package com.kb.graph.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kb.graph.AdjListGraph;
import com.kb.graph.Edge;
import com.kb.graph.Vertex;

import javax.swing.AbstractButton;

import org.junit.Test;

/** needs a display (GraphListPanel is AWT): run under xvfb-run */
public class VertexSelectorTest {

  private static AdjListGraph graph() {
    AdjListGraph g = new AdjListGraph();
    g.addEdge(new Edge(g.addVertex("a"), g.addVertex("b")));
    g.addEdge(new Edge(g.getVertex("b"), g.addVertex("c")));
    g.addVertex("d");
    return g;
  }

  /** GraphListPanel's add opens a VertexSelector; apply adds the vertices chosen there */
  @Test public void addThroughPanelSelector() {
    AdjListGraph g = graph();
    GraphList gl = new GraphList(g, g.getVertex("b"), 1);
    GraphListPanel p = new GraphListPanel(gl);
    p.add_b.doClick();
    try {
      VertexList vl = p.v_selector.getVList();
      // All four vertices are offered, including d, which has no edges.
      assertEquals(4, vl.getItemCount());
      vl.addSelection(vl.indexOf(g.getVertex("d")));
      p.v_selector.getApplyB().doClick();
      // The applied choice is appended as the last item of the GraphList.
      assertEquals(g.getVertex("d"), gl.getVertex(gl.getItemCount() - 1));
    } finally {
      // The selector frame is disposed in finally so that a failed assertion leaves no window
      // open.
      p.v_sel_frame.dispose();
    }
  }

  /** select all picks every vertex; removeVertex drops an entry, not a component */
  @Test public void selectAllAndRemove() {
    AdjListGraph g = graph();
    VertexSelector s = new VertexSelector(true);
    s.addVertex(g.getVertex("a"));
    s.addVertex(g.getVertex("b"));
    s.addVertex(g.getVertex("c"));
    // The select-all button is expected as the first component of the buttons panel and is visible
    // when the selector is built with true.
    AbstractButton sel_all = (AbstractButton)s.getButtonsP().getComponent(0);
    assertTrue(sel_all.isVisible());
    sel_all.doClick();
    assertArrayEquals(new Vertex[] { g.getVertex("a"), g.getVertex("b"), g.getVertex("c") },
                      s.getSelectedVertices());

    VertexList vl = s.getVList();
    int comps = vl.getComponentCount();
    vl.removeVertex(0);
    assertEquals(2, vl.getItemCount());
    // The component count stays the same, so removal takes out a list entry, not a child
    // component.
    assertEquals(comps, vl.getComponentCount());
  }
}

package com.kb.logic.depgraph;

import com.kb.graph.gui.VertexList;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * DGVList presents vertices of a DependencyGraph. A double clicked vertex is
 * displayed in a DGVertexViewer.
 */
public class DGVList extends VertexList {
  private DependencyGraph the_dg;

  // ----------------------------------------------------------------------------------------

  public DGVList(DependencyGraph d, int l) {
    super(l);
    the_dg = d;
    // Double clicking brings up a DGVertexViewer with this vertex
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() != 2) {
          return;
        }
        int cl = getSelectedIndex();
        if (cl == -1) {
          return;
        }
        displayDGV(cl);
      }
    });
  }

  public void addDGV(DGVertex v) {
    addVertex(v);
  }

  public DGVertex getDGV(int i) {
    return (DGVertex) getVertex(i);
  }

  public void displayDGV(int the_index) {
    DGVertex v = getDGV(the_index);
    if (v == null) {
      return;
    }
    DGVertexViewer vv = new DGVertexViewer(v, the_dg);
    vv.setDisposeOnClose(true);
    vv.pack();
    vv.setVisible(true);
  }
} // DGVList

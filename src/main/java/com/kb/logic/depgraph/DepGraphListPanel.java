/*
 * Shows the dependency graph's vertices as a list and adds a "view" button below it. Pressing the
 * button opens a viewer window for the last selected vertex, together with the graph held by the
 * DepGraphList.
 */
package com.kb.logic.depgraph;

import com.kb.graph.gui.GraphListPanel;
import com.kb.util.gui.RButton;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
  A panel that is used to show a list of vertices of the dependency graph.
  */
public class DepGraphListPanel extends GraphListPanel
  implements ActionListener {

  protected RButton view_b;

  public DepGraphListPanel(DepGraphList dg_list) {
    super(dg_list);
  }

  /**
   * Runs the inherited build first, then appends the view button to bot_button_p and makes this
   * panel its listener.
   */
  protected void build_bot_button_panel() {
    super.build_bot_button_panel();
    view_b = new RButton("view");
    view_b.addActionListener(this);
    bot_button_p.add(view_b);
  }

  public void actionPerformed(ActionEvent ae) {
    if (ae.getSource() == view_b) {
      int last_selected = getGraphList().getLastSelectedIndex();
      DGVertex the_dgv = null;
      // A negative index means nothing is selected, so no window opens. The cast requires the
      // list's vertices to be DGVertex objects.
      if (last_selected >= 0)
	the_dgv = (DGVertex)getGraphList().getVertex(last_selected);
      if (the_dgv != null)
	displayDGVertex(the_dgv);
    }
  }

  public void displayDGVertex(DGVertex the_dgv) {
    // A new viewer window is made on each call, so repeated presses open separate windows.
    Window the_vertex_v =
      new DGVertexViewer(the_dgv, getDepGraphList().getDepGraph());
    the_vertex_v.pack();
    the_vertex_v.show();
  }

  public RButton getViewB() { return view_b; }

  public DepGraphList getDepGraphList() {
    return (DepGraphList)getGraphList();
  }

}

/*
 * Opens a frame for one dependency-graph vertex, titled and labelled with its term. The
 * constructor builds four lists, fills them from the DependencyGraph with the vertex's out
 * formulas, in formulas, positive and negative neighbours, lays them out in a two-by-two grid,
 * then wires the done button. The neighbour lists are DGVLists, so double clicking a neighbour
 * opens another viewer on that vertex.
 */
package com.kb.logic.depgraph;

import com.kb.gui.KBIFrame;
import com.kb.logic.Formula;
import com.kb.util.gui.RJButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.SoftBevelBorder;

/**
 * DGVertexViewer shows a vertex of a DependencyGraph: its term, the formulas on its
 * out and in edges and its positive and negative neighbours. Formulas and neighbours
 * can be viewed by double clicking them.
 */
public class DGVertexViewer extends KBIFrame {
  private DependencyGraph the_dg;
  private DGVertex the_dgv;
  private DGFormList out_list;
  private DGFormList in_list;
  private DGVList pos_list;
  private DGVList neg_list;
  private RJButton done_b;

  // -----------------------------------------------------------------------------------------

  public DGVertexViewer(DGVertex v, DependencyGraph dg) {
    super("Vertex " + v.getTerm());
    the_dgv = v;
    the_dg = dg;
    // build_components must run first, since add_behavior uses done_b, which it creates.
    build_components();
    add_behavior();
  }

  protected void build_components() {
    done_b = new RJButton("done");
    out_list = new DGFormList(the_dg, 5);
    out_list.setViewOption(true);
    in_list = new DGFormList(the_dg, 5);
    in_list.setViewOption(true);
    pos_list = new DGVList(the_dg, 5);
    neg_list = new DGVList(the_dg, 5);
    // The lists are filled once, right after they exist; later changes to the graph do not reach a
    // viewer already open.
    load_lists();

    JPanel lists_p = new JPanel();
    lists_p.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
    // Two rows by two columns with 3-pixel gaps, filled row by row: out and in formulas above,
    // positive and negative neighbours below.
    lists_p.setLayout(new GridLayout(2, 2, 3, 3));
    lists_p.add(titled("out formulas", out_list));
    lists_p.add(titled("in formulas", in_list));
    lists_p.add(titled("positive neighbours", pos_list));
    lists_p.add(titled("negative neighbours", neg_list));

    JPanel buttons_p = new JPanel();
    buttons_p.add(done_b);

    Container cp = new JPanel();
    cp.setLayout(new BorderLayout());
    cp.add(new JLabel(the_dgv.getTerm().toString()), BorderLayout.NORTH);
    cp.add(lists_p, BorderLayout.CENTER);
    cp.add(buttons_p, BorderLayout.SOUTH);
    setContentPane(cp);
  }

  protected void load_lists() {
    Formula[] fs = the_dg.getOutFormulas(the_dgv);
    for (int i = 0; i < fs.length; i++) {
      out_list.addFormula(fs[i]);
    }
    fs = the_dg.getInFormulas(the_dgv);
    for (int i = 0; i < fs.length; i++) {
      in_list.addFormula(fs[i]);
    }
    DGVertex[] vs = the_dg.getPosAdjs(the_dgv);
    for (int i = 0; i < vs.length; i++) {
      pos_list.addDGV(vs[i]);
    }
    vs = the_dg.getNegAdjs(the_dgv);
    for (int i = 0; i < vs.length; i++) {
      neg_list.addDGV(vs[i]);
    }
  }

  /**
   * Stacks a plain label above the component so each grid cell carries its own title.
   */
  private JPanel titled(String title, Component c) {
    JPanel p = new JPanel();
    p.setLayout(new BorderLayout());
    p.add(new JLabel(title), BorderLayout.NORTH);
    p.add(c, BorderLayout.CENTER);
    return p;
  }

  protected void add_behavior() {
    done_b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Hides the frame without disposing it.
        setVisible(false);
      }
    });
  }
} // end of DGVertexViewer

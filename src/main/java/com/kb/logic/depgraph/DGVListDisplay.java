/*
 * Shows a caller-supplied DGVList of dependency-graph vertices in a frame with done, view and
 * formulas buttons. The constructor builds the widgets first and only then wires their listeners.
 * View opens a vertex viewer through the list's own displayDGV. Formulas gathers the out formulas
 * of every selected vertex from the DependencyGraph, drops duplicates and whatever the registered
 * DisplayFilters discard, and opens the rest in a new DGFormListDisplay.
 */
package com.kb.logic.depgraph;

import com.kb.graph.Vertex;
import com.kb.gui.KBIFrame;
import com.kb.logic.Formula;
import com.kb.logic.gui.DisplayFilter;
import com.kb.util.gui.RJButton;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.SoftBevelBorder;

/**
 * Displays vertices of a DependencyGraph (e.g. a connected component). The selected
 * vertices can be viewed, or their formulas listed, passed through the DisplayFilters.
 */
public class DGVListDisplay extends KBIFrame {
  private DependencyGraph the_dg;
  private DGVList the_list;
  private RJButton done_b;
  private RJButton view_b;
  private RJButton forms_b;
  /**
   * Consulted in the order filters were added by addDisplayFilter; the 5 is only an initial
   * capacity.
   */
  private ArrayList dispfilters = new ArrayList(5);

  // -----------------------------------------------------------------------------------------

  public DGVListDisplay(DependencyGraph dg, DGVList vl) {
    the_dg = dg;
    the_list = vl;
    // build_components must come first: add_behavior attaches listeners to the buttons it creates
    // and would meet null fields otherwise.
    build_components();
    add_behavior();
  }

  protected void build_components() {
    done_b = new RJButton("done");
    view_b = new RJButton("view");
    forms_b = new RJButton("formulas");

    final GridBagConstraints constraints = new GridBagConstraints();
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.insets = new Insets(3, 3, 3, 3);

    JPanel list_p = new JPanel();
    list_p.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
    list_p.setLayout(new GridBagLayout());
    list_p.add(the_list, constraints);

    JPanel buttons_p = new JPanel();
    buttons_p.add(done_b);
    buttons_p.add(view_b);
    buttons_p.add(forms_b);

    Container cp = new JPanel();
    cp.setLayout(new BorderLayout());
    cp.add(list_p, BorderLayout.CENTER);
    cp.add(buttons_p, BorderLayout.SOUTH);
    setContentPane(cp);
  }

  protected void add_behavior() {
    // Switches the caller's own list to multiple selection so that show_forms can gather formulas
    // from several vertices at once.
    the_list.setMultipleMode(true);

    done_b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });
    view_b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Opens only the vertex at getSelectedIndex even when several are selected; -1 means
        // nothing is selected and nothing opens.
        int li = the_list.getSelectedIndex();
        if (li != -1) {
          the_list.displayDGV(li);
        }
      }
    });
    forms_b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        show_forms();
      }
    });
  }

  // the out formulas of the selected vertices in a DGFormListDisplay
  protected void show_forms() {
    Vertex[] vs = the_list.getSelectedVertices();
    if (vs.length == 0) {
      return;
    }
    // Formulas keep first-seen order, and contains checks by equals, so a formula on the out edges
    // of two selected vertices is listed once.
    ArrayList forms = new ArrayList(vs.length * 2);
    for (int i = 0; i < vs.length; i++) {
      Formula[] outf = the_dg.getOutFormulas((DGVertex) vs[i]);
      for (int j = 0; j < outf.length; j++) {
        if (!forms.contains(outf[j]) && !filtered(outf[j])) {
          forms.add(outf[j]);
        }
      }
    }
    int size = forms.size();
    // The size given to DGFormList is the formula count plus one, capped at 30: 4 formulas give 5,
    // 45 give 30.
    DGFormList dl = new DGFormList(the_dg, (size < 30 ? size + 1 : 30));
    dl.setMultipleMode(true);
    for (int i = 0; i < size; i++) {
      dl.addFormula((Formula) forms.get(i));
    }
    DGFormListDisplay dgfl_disp = new DGFormListDisplay(the_dg, dl);
    // The formula window is disposed when closed, while this frame's done button only hides it.
    dgfl_disp.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    dgfl_disp.pack();
    dgfl_disp.setVisible(true);
  }

  // the first filter that decides (DISCARD or DISPLAY) wins
  private boolean filtered(Formula f) {
    // Returns true only when some filter says DISCARD before any says DISPLAY; any other verdict
    // passes to the next filter, and with no filters nothing is dropped.
    for (int i = 0; i < dispfilters.size(); i++) {
      int val = ((DisplayFilter) dispfilters.get(i)).judge(f);
      if (val == DisplayFilter.DISCARD) {
        return true;
      } else if (val == DisplayFilter.DISPLAY) {
        return false;
      }
    }
    return false;
  }

  public void addDisplayFilter(DisplayFilter df) {
    dispfilters.add(df);
  }

  // ---------------- Selectors ----------------
  public RJButton getDoneB() {
    return done_b;
  }
} // end of DGVListDisplay

/*
 * Frame that shows a DGFormList with done, delete, view and print buttons. Delete asks the
 * DependencyGraph to remove the selected formulas; the list then drops each removed formula
 * through its own graph listener. View and double-click open a DGFormViewer for the selected
 * formula. build_components must run before add_behavior, which attaches listeners to the buttons
 * it creates.
 */
package com.kb.logic.depgraph;

import com.kb.gui.KBIFrame;
import com.kb.logic.Formula;
import com.kb.util.AWT;
import com.kb.util.gui.RJButton;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.SoftBevelBorder;

public class DGFormListDisplay extends KBIFrame {
  private DependencyGraph the_dg;
  private DGFormList the_list;
  private RJButton done_b;
  private RJButton delete_b;
  private RJButton view_b;
  private RJButton print_b;
  /**
   * Kept as a protected field, so subclasses can reach the button row.
   */
  protected JPanel buttons_p;

  // -----------------------------------------------------------------------------------------

  public DGFormListDisplay(DependencyGraph dg) {
    // The created list uses DGFormList's defaults of 10 rows without multiple selection.
    this(dg, new DGFormList(dg));
  }

  public DGFormListDisplay(DependencyGraph dg, DGFormList fl) {
    the_dg = dg;
    the_list = fl;
    build_components();
    add_behavior();
  }

  protected void build_components() {
    done_b = new RJButton("done");
    delete_b = new RJButton("delete");
    view_b = new RJButton("view");
    // printing
    print_b = new RJButton("print");

    final GridBagConstraints constraints = new GridBagConstraints();
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    // Leaves a 3-pixel margin around the list inside its bevelled panel.
    constraints.insets = new Insets(3, 3, 3, 3);

    JPanel list_p = new JPanel();
    list_p.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
    list_p.setLayout(new GridBagLayout());
    list_p.add(the_list, constraints);

    buttons_p = new JPanel();
    buttons_p.add(done_b);
    buttons_p.add(delete_b);
    buttons_p.add(view_b);
    // printing
    buttons_p.add(print_b);

    Container cp = new JPanel();
    cp.setLayout(new BorderLayout());
    cp.add(list_p, BorderLayout.CENTER);
    cp.add(buttons_p, BorderLayout.SOUTH);
    setContentPane(cp);
  }

  protected void add_behavior() {
    // Turns on double-click viewing in the list, which is off by default.
    the_list.setViewOption(true);

    done_b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });
    delete_b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        del_sel();
      }
    });
    view_b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        disp_last();
      }
    });
    // printing
    print_b.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The finally block restores the original cursor even if printing throws.
        Cursor orig_c = AWT.setToWait(DGFormListDisplay.this);
        try {
          the_list.printDisp();
        } finally {
          DGFormListDisplay.this.setCursor(orig_c);
        }

      }
    });
  }

  protected void disp_last() {
    // Does nothing when no row is selected.
    int li = the_list.getSelectedIndex();
    if (li == -1) {
      return;
    }
    the_list.displayFormula(li);
  }

  protected void del_sel() {
    // The selection is read once up front, so list rows removed by the graph listener during the
    // loop do not change which formulas are processed.
    Formula[] fs = the_list.getSelectedFormulas();
    if ((fs == null) || (fs.length == 0)) {
      return;
    }
    for (int i = 0; i < fs.length; i++) {
      // A null result means the graph did not find the formula; an error dialog is shown and the
      // loop continues with the rest.
      if (null == the_dg.remove(fs[i])) {
        JOptionPane.showMessageDialog(DGFormListDisplay.this,
            "Unable to find the formula in the dep graph:\n" + fs[i], "Unable To Find",
            JOptionPane.ERROR_MESSAGE, null);
      }
    }
  }

  // ---------------- Selectors ----------------
  public DependencyGraph getTheDG() {
    return the_dg;
  }

  public DGFormList getTheList() {
    return the_list;
  }

  public RJButton getDoneB() {
    return done_b;
  }

  public RJButton getViewB() {
    return view_b;
  }
} // end of DGFormListDisplay

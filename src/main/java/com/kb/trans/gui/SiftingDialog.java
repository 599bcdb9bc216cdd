/*
 * Shows one upper rule and, when they are given, lists of intermediate and lower rules, each in
 * its own raised panel, with a "replace negs only" check box above and accept and reject buttons
 * below. Within this class both buttons get only a HideActionListener; they are exposed through
 * getters, and the check box state is exposed through getNegsOnly. Double-clicking an entry in any
 * list opens, through SDLL, a FormViewer on that rule with its edit button hidden.
 */
package com.kb.trans.gui;

import SwingEx.JListEx;

import com.kb.gui.KBIDialog;
import com.kb.gui.KBIFrame;
import com.kb.logic.Formula;
import com.kb.logic.Rule;
import com.kb.logic.gui.FormViewer;
import com.kb.logic.gui.FormulaDList;
import com.kb.logic.gui.RuleDList;
import com.kb.util.gui.HideActionListener;
import com.kb.util.gui.RJButton;
import com.kb.util.gui.RaisedJPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SiftingDialog extends KBIDialog {
  private Rule the_upper;
  private Rule[] the_inters;
  private Rule[] the_lowers;

  private RuleDList upper_list;
  private RuleDList inters_list;
  private RuleDList lowers_list;

  private JCheckBox negs_only_cb;
  private RJButton accept_b, reject_b;

  public SiftingDialog(Rule the_upper, Rule[] the_inters, Rule[] the_lowers,
                       boolean modal) {
    // The owner is a fresh KBIFrame made for this dialog, not a window supplied by the caller.
    super(new KBIFrame(), "Rule Sift", modal);

    this.the_upper = the_upper;
    this.the_inters = the_inters;
    this.the_lowers = the_lowers;

    build_components();
    add_behavior();
  }

  protected void build_components() {
    upper_list = new RuleDList(2);
    upper_list.addRule(the_upper);

    make_inters_list();
    make_lowers_list();

    Box upper_box = Box.createVerticalBox();
    Box inters_box = Box.createVerticalBox();
    Box lowers_box = Box.createVerticalBox();

    upper_box.add(Box.createVerticalStrut(2));
    upper_box.add(new JLabel("Upper Rule"));
    upper_box.add(Box.createVerticalStrut(2));
    upper_box.add(upper_list);

    // A null list means its array was null or empty; that section's label and panel are then left
    // out of the layout.
    if (inters_list != null) {
      inters_box.add(Box.createVerticalStrut(2));
      inters_box.add(new JLabel("Intermediate Rules"));
      inters_box.add(Box.createVerticalStrut(2));
      inters_box.add(inters_list);
    }

    if (lowers_list != null) {
      lowers_box.add(Box.createVerticalStrut(2));
      lowers_box.add(new JLabel("Lower Rules"));
      lowers_box.add(Box.createVerticalStrut(2));
      lowers_box.add(lowers_list);
    }

    // The intermediate and lower panels are always built, but they are added to rules_p only when
    // their list exists.
    RaisedJPanel upper_p = new RaisedJPanel(upper_box);
    RaisedJPanel inters_p = new RaisedJPanel(inters_box);
    RaisedJPanel lowers_p = new RaisedJPanel(lowers_box);

    Box rules_p = Box.createVerticalBox();
    rules_p.add(upper_p);
    if (inters_list != null) { rules_p.add(Box.createVerticalStrut(2));
                               rules_p.add(inters_p);
                             }

    if (lowers_list != null) { rules_p.add(Box.createVerticalStrut(2));
                               rules_p.add(lowers_p);
                             }

    Box lr_strut = Box.createVerticalBox();
    lr_strut.add(Box.createRigidArea(new Dimension(2,2)));

    negs_only_cb = new JCheckBox("replace negs only");
    JPanel negs_options_p = new JPanel();
    negs_options_p.setLayout(new BorderLayout());
    negs_options_p.add(negs_only_cb,BorderLayout.EAST);

    JPanel buts_p = new JPanel();
    buts_p.add(accept_b = new RJButton("accept"));
    buts_p.add(reject_b = new RJButton("reject"));

    JPanel p = new JPanel();
    p.setLayout(new BorderLayout());
    p.add(negs_options_p, "North");
    p.add(lr_strut, "West");
    p.add(rules_p, "Center");
    p.add(lr_strut, "East");
    p.add(buts_p, "South");

    this.setContentPane(p);
  }

  private void make_inters_list() {
    if (the_inters == null || the_inters.length == 0) inters_list = null;
    else {
      // The size argument is capped at 20; 35 rules give 20, and 3 rules give 3.
      inters_list = new RuleDList(min_of(20, the_inters.length));
      for (int i = 0; i < the_inters.length; i++)
        inters_list.addRule(the_inters[i]);
    }
  }

  private void make_lowers_list() {
    if (the_lowers == null || the_lowers.length == 0) lowers_list = null;
    else {
      lowers_list = new RuleDList(min_of(20, the_lowers.length));
      for (int i = 0; i < the_lowers.length; i++)
        lowers_list.addRule(the_lowers[i]);
    }
  }

  private int min_of(int a, int b) { return a < b ? a : b; }

  protected void add_behavior() {
    HideActionListener hal = new HideActionListener(this);
    accept_b.addActionListener(hal);
    reject_b.addActionListener(hal);

    if (upper_list != null)
      upper_list.addMouseListener(new SDLL(this, upper_list));
    if (inters_list != null)
      inters_list.addMouseListener(new SDLL(this, inters_list));
    if (lowers_list != null)
      lowers_list.addMouseListener(new SDLL(this, lowers_list));
  }

  /**
   * Mouse listener bound to one list of the dialog; it resolves a double-click to the entry under
   * the pointer and opens a viewer on that formula, passing the dialog as its first argument.
   */
  public static class SDLL extends MouseAdapter {
    private final FormulaDList the_list;
    private final SiftingDialog daddy;

    public SDLL(SiftingDialog daddy, FormulaDList the_list) {
      this.daddy = daddy;
      this.the_list = the_list;
    }

    public void mouseClicked(MouseEvent ae) {
      // Only a click count of exactly 2 acts; a third rapid click reports 3 and is ignored.
      if (ae.getClickCount() != 2) return;

      int index = ((JListEx) the_list).locationToIndex(ae.getPoint());
      // -1 means the point maps to no entry, as in an empty list.
      if (index == -1) return;

      Formula f = the_list.getFormula(index);
      if (f == null) return;

      // non-editable viewer, raised as a dialog
      FormViewer fv = new FormViewer(daddy, f, null,
                                     true);
      // The edit button is hidden, and the viewer is disposed when closed, so each viewer opened
      // by a double-click is released.
      fv.getEditB().setVisible(false);
      fv.setDisposeOnClose(true);
      fv.pack();
      fv.setVisible(true);
    }
  } // SDLL

  //--------
  public boolean getNegsOnly() { return negs_only_cb.isSelected(); }
  /**
   * Getters let the caller attach its own listeners to the accept and reject buttons.
   */
  public RJButton getAcceptB() { return accept_b; }
  public RJButton getRejectB() { return reject_b; }

} // end of class SiftingDialog

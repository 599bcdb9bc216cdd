/*
 * Panel pairing a count label with a single-selection list of the members Sage returns for a type
 * or predicate. The list also carries a Typematic and a three-item Popup. setPred refills both the
 * list and the label.
 */
package com.kb.gui.oms;

import com.kb.gui.Typematic;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lists the direct members of a type or predicate.
 */
public class ExtentView extends JPanel {

  Sage sage;
  Object pred;

  // GUI components
  JLabel label;
  JList list;

  public ExtentView(Sage sage) {
    this.sage = sage;
    initGUI();
  }

  private void initGUI() {
    label = new JLabel();
    label.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    list = new JList();
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    new Typematic(list);
    Popup pop = new Popup(list, sage);
    pop.add(Popup.VIEW);
    pop.add(Popup.VIEWNEW);
    pop.add(Popup.DELETE);
    setLayout(new BorderLayout());
    add("North", label);
    add("Center", new JScrollPane(list));
  }

  /**
   * Lists the members of the given type or predicate.
   */
  public void setPred(Object pred) {
    this.pred = pred;
    String[] members = sage.getExtent(pred);
    list.setListData(members);
    // Singular only for exactly one member: 0 gives "0 members of p", 1 gives "1 member of p" and
    // 2 gives "2 members of p".
    label.setText(members.length + " member" + (members.length == 1 ? "" : "s") +
                  " of " + pred);
  }
}

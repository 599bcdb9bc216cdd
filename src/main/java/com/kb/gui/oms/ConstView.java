package com.kb.gui.oms;

import com.kb.gui.event.SelectionEvent;
import com.kb.gui.event.SelectionListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows the sentences that use a constant, in their antecedents and
 * in their conclusions.  Each list shows its sentences in input form
 * (KBL) or implementation form (the stored structures); its popup
 * switches between the two.
 */
public class ConstView extends JPanel implements ListSelectionListener {

  private static final Object[] empty = new Object[0];

  Sage sage;
  Object constant;

  /** Sentences as stored. */
  Object[] antes = empty, concs = empty;

  /** Lists shown in implementation form. */
  Vector implLists;

  Vector selListeners;

  // GUI components
  JList anteList;
  JList concList;

  public ConstView(Sage sage) {
    this.sage = sage;
    implLists = new Vector();
    selListeners = new Vector();
    initGUI();
  }

  private void initGUI() {
    anteList = makeList();
    concList = makeList();
    JPanel lists = new JPanel(new GridLayout(2, 1));
    lists.add(makeScroller(anteList, "Used in antecedents"));
    lists.add(makeScroller(concList, "Used in conclusions"));
    setLayout(new BorderLayout());
    add("Center", lists);
  }

  private JList makeList() {
    JList list = new JList();
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.addListSelectionListener(this);
    Popup pop = new Popup(list, sage);
    pop.add(Popup.VIEW);
    pop.add(Popup.VIEWNEW);
    pop.add(Popup.DELETE);
    pop.addSeparator();
    pop.add(new InputImplAction(list, this, 1));
    pop.add(new InputImplAction(list, this, 2));
    return list;
  }

  private JScrollPane makeScroller(JList list, String title) {
    JScrollPane sp = new JScrollPane(list);
    sp.setBorder(BorderFactory.createTitledBorder(title));
    return sp;
  }

  /**
   * Shows the sentences using the given constant.
   */
  public void setConstant(Object constant) {
    this.constant = constant;
    antes = sage.getAntecedents(constant);
    concs = sage.getConclusions(constant);
    showForms(anteList);
    showForms(concList);
  }

  /**
   * Shows the sentences of the given list as KBL text.
   */
  public void setInputMode(Component list) {
    implLists.removeElement(list);
    showForms((JList)list);
  }

  /**
   * Shows the sentences of the given list as stored.
   */
  public void setImplementationMode(Component list) {
    if (!implLists.contains(list))
      implLists.addElement(list);
    showForms((JList)list);
  }

  private void showForms(JList list) {
    Object[] forms = list == anteList ? antes : concs;
    list.setListData(implLists.contains(list) ? forms : sage.toKBL(forms));
  }

  // Handle the user's selection
  public void valueChanged(ListSelectionEvent e) {
    if (e.getValueIsAdjusting())
      return;
    JList list = (JList)e.getSource();
    notifyListeners(new SelectionEvent(list, list.getSelectedValue()));
  }

  public void addChildSelectionListener(SelectionListener sl) {
    selListeners.addElement(sl);
  }

  public void addChildFocusListener(FocusListener fl) {
    anteList.addFocusListener(fl);
    concList.addFocusListener(fl);
  }

  private void notifyListeners(SelectionEvent evt) {
    Enumeration e = selListeners.elements();
    while (e.hasMoreElements())
      ((SelectionListener)e.nextElement()).selectionChanged(evt);
  }
}

package com.kb.gui.oms;

import com.kb.gui.FocusBorder;
import com.kb.gui.event.SelectionEvent;
import com.kb.gui.event.SelectionListener;
import com.kb.kbddutil.KBProperties;

import java.awt.CardLayout;
import java.awt.Graphics;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class InfoPane extends JPanel implements CaretListener {

  // Constants
  public static final String PFX = "omsgui.browser.";
  public static final String leftProp = PFX + "left";
  public static final int leftDef = 200;
  private static final String typeStr = "Type", predStr = "Predicate", 
                              extentStr = "extent",
                              constStr = "constant",
                              formulaStr = "formula";
  /**
   * Filled in by the constructor from the order the tabs are added, and read by the show methods
   * to enable or disable each tab.
   */
  private static int typeIdx, predIdx, extentIdx, constIdx, formulaIdx;
  private static final String filledStr = "Filled", clearStr = "clear";
  private static final String nullText = "Enter a constant.";

  Sage sage;
  Vector selListeners;
  boolean painted;
  TypeView typeView;
  PredView predView;
  ExtentView extentView;
  ConstView constView;
  FormulaView formulaView;
  JTabbedPane tabPane;
  JPanel clearPane;
  JLabel clearLabel;
  JSplitPane filledPane;
  CardLayout cardLayout;
  RemarkPane remarkPane;


  // Constructor
  public InfoPane (Sage s) {
    sage = s;
    selListeners = new Vector();
    painted = false;

    // Make the "clear" card
    clearPane = makeClearPane();

    // Make the "filled" cards on the left of the Filled card
    tabPane = new JTabbedPane();
    tabPane.add(typeStr, typeView = new TypeView(sage));
    tabPane.add(predStr, predView = new PredView(sage));
    tabPane.add(extentStr, extentView = new ExtentView(sage));
    tabPane.add(constStr, constView = new ConstView(sage));
    tabPane.add(formulaStr, formulaView = new FormulaView(sage));
    // Positions are looked up after all tabs are added, so reordering the add calls above does not
    // break the show methods.
    typeIdx = tabPane.indexOfComponent(typeView);
    predIdx = tabPane.indexOfComponent(predView);
    extentIdx = tabPane.indexOfComponent(extentView);
    constIdx = tabPane.indexOfComponent(constView);
    formulaIdx = tabPane.indexOfComponent(formulaView);

    // Make the "filled" card on the right of the Filled card
    JScrollPane remarkScroller = new JScrollPane(remarkPane = new RemarkPane(s));
    new FocusBorder(remarkScroller, remarkPane);

    // Add a context menu to the remark editor
    Popup remarkPopup = new Popup(remarkPane, s);
    remarkPopup.add(0);
    remarkPopup.add(1);

    // Add a listener to handle the selected text
    remarkPane.addCaretListener(this);

    // Don't allow the remark editor to be modified directly
    remarkPane.setEditable(false);

    // Assemble the Filled card
    filledPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                tabPane, remarkScroller);
    // Restores the saved divider position, or 200 pixels when no value is stored under leftProp.
    filledPane.setDividerLocation(KBProperties.get_int(leftProp, leftDef));

    // Assemble the Clear/Filled panel and display the clear card
    // to start off.
    setLayout(cardLayout = new CardLayout());
    // These card names are the keys later passed to cardLayout.show, so they must match clearStr
    // and filledStr exactly.
    add(clearPane, clearStr);
    add(filledPane, filledStr);
    cardLayout.show (this, clearStr);
  }

  // Build the clear pane
  private JPanel makeClearPane() {
    JPanel cp;

    cp = new JPanel();
    clearLabel = new JLabel(nullText);
    cp.add(clearLabel);
    return cp;
  }

  // Methods to set the contents of each of the views, and to regulate
  // their display.  For each "set" method, if the "enable" boolean is set
  // to true, then set the contents of the "set", otherwise disable it in
  // in the tabbed pane.
  private void showType (Object target, boolean enable) {
    tabPane.setEnabledAt(typeIdx, enable);
    if (enable) typeView.setType(target);
  }

  private void showPred (Object target, boolean enable) {
    tabPane.setEnabledAt(predIdx, enable);
    // The target must be a String whenever it is a predicate, or this cast throws
    // ClassCastException.
    if (enable) predView.setPred((String)target);
  }

  private void showExtent (Object target, boolean enable) {
    tabPane.setEnabledAt (extentIdx, enable);
    if (enable) extentView.setPred(target);
  }

  private void showConst (Object target, boolean enable) {
    tabPane.setEnabledAt(constIdx, enable);
    if (enable) constView.setConstant(target);
  }

  private void showFormula (Object target, boolean enable) {
    tabPane.setEnabledAt (formulaIdx, enable);
    if (enable) formulaView.setFormula(target);
  }

  // Show the filled card with an enabled component or the clear card
  // with a message.
  private void showEnabledComponent (Object target) {

    // Is the selected item an enabled component?
    if (tabPane.isEnabledAt(tabPane.getSelectedIndex())) {
      cardLayout.show (this, filledStr);
      return;
    }

    // Poll each of the components of the tab pane and display the first
    // one that is enabled.
    int i;
    // The loop has an empty body and stops at the first enabled tab; i equals the tab count when
    // no tab is enabled.
    for (i=0; i<tabPane.getTabCount() && !tabPane.isEnabledAt(i); i++) ;
    if (i >= tabPane.getTabCount()) {
      cardLayout.show (this, clearStr);
      if (target == null) {
        clearLabel.setText (nullText);
      } else {
        clearLabel.setText ("Couldn't find '"+target.toString()+
                            "' in the server.");
      }
    } else {
      tabPane.setSelectedIndex(i);
      cardLayout.show (this, filledStr);
    }
  }

  // Set the contents of the component to the indicated term
  public void setConstant (Object target) {
    // The type and extent tabs are both keyed on isType, so they are always enabled or disabled
    // together.
    showType (target, sage.isType(target));
    showPred (target, sage.isPredicate(target));
    showExtent (target, sage.isType(target));
    showConst (target, sage.isConstant(target));
    showFormula (target, sage.isFormula(target));
    // Must run after the five show calls, because it reads the enabled flags they have just set.
    showEnabledComponent (target);
    remarkPane.setConstant(target);
  }

  // Save the window properties.
  protected void saveWindowProperties() {
    saveProperties();
  }

  // Save any properties
  protected void saveProperties () {
    // Nothing is saved until the pane has been painted once, so a divider position from a pane
    // that was never shown does not overwrite the stored value.
    if (!painted) return;
    KBProperties.put (leftProp, filledPane.getDividerLocation());
    KBProperties.saveFamily (leftProp);
  }

  public void paint (Graphics g) {
    painted = true;
    super.paint(g);
  }

  // Handle the user's selection
  public void caretUpdate(CaretEvent evt) {
    // Fires on every caret move; getSelectedText gives null when nothing is selected, and
    // listeners get that null.
    notifyListeners(new SelectionEvent(remarkPane,
                                       remarkPane.getSelectedText()));
  }

  // Add a selection listener to this component and any others.
  public void addChildSelectionListener (SelectionListener sl) {
    // Only the type, predicate and constant views get the listener; remark selections reach it
    // through selListeners and caretUpdate.
    typeView.addChildSelectionListener(sl);
    predView.addChildSelectionListener(sl);
    constView.addChildSelectionListener(sl);
    selListeners.add(sl);
  }

  // Add the listener to this component and all others.
  public void addChildFocusListener (FocusListener fl) {
    tabPane.addFocusListener(fl);
    typeView.addChildFocusListener(fl);
    predView.addChildFocusListener(fl);
    constView.addChildFocusListener(fl);
    remarkPane.addFocusListener(fl);
  }

  // Notify the selection listeners associated with this component
  private void notifyListeners (SelectionEvent evt) {
    Enumeration e = selListeners.elements();
    while (e.hasMoreElements()) {
      ((SelectionListener)e.nextElement()).selectionChanged(evt);
    }
  }
}

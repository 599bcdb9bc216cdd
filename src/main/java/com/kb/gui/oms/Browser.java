/*
 * Browser window with a "Constant:" text field, a Match button and an InfoPane below them.
 * Pressing Enter in the field, or picking a symbol from the Match list, calls setConstant, which
 * updates the field, the window title and the InfoPane together. The InfoPane's child views report
 * back through selectionChanged and focusGained, which record the last selection and the last
 * focused component. The Copy menu item uses that component. The two shorter constructors delegate
 * to the three-argument one, which obtains the Sage before building the GUI and then positions the
 * frame.
 */
package com.kb.gui.oms;

import com.kb.gui.ObjChooser;
import com.kb.gui.Util;
import com.kb.gui.event.SelectionEvent;
import com.kb.gui.event.SelectionListener;
import com.kb.oms.OMSAPI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.TransferHandler;

/**
 * Window for browsing the OMS: enter a constant (a type, predicate,
 * symbol or formula) and see its hierarchy, extent, uses, formula
 * and remarks in an InfoPane.
 */
public class Browser extends AppWindow
    implements ActionListener, SelectionListener, FocusListener {

  /************************************************************/
  /* Variables                     **********************     */
  /************************************************************/

  // The gui components:
  JTextField constField;
  JButton    matchButton;
  InfoPane   infoPane;

  // The menu items:
  JMenuItem  cutMI,
             copyMI,
             pasteMI;

  // The KB referent:
  Sage sage;

  // What is shown, selected and focused:
  Object    constant;
  /**
   * Set only by selectionChanged, so it keeps the last value reported by an InfoPane view and is
   * never cleared when the constant changes.
   */
  Object    selection;
  /**
   * Either constField or an InfoPane child, whichever gained focus last; focusLost does nothing,
   * so the value persists after focus leaves.
   */
  Component focused;

  /************************************************************/
  /* AppWindow methods             **********************     */
  /************************************************************/

  public String getWindowName() {
    return "browser";
  }

  public int getWinXDef() {
    return 50;
  }

  public int getWinYDef() {
    return 50;
  }

  public int getWinWidthDef() {
    return 650;
  }

  public int getWinHeightDef() {
    return 450;
  }

  /************************************************************/
  /* Constructors                  **********************     */
  /************************************************************/

  /**
   * A convenient constructor, as its argument can probably one from
   * another appwindow.
   */
  public Browser(AppWindow appWindow, String constant) {
    // Takes both the OMSAPI and the exit-on-last-closed flag from the given window.
    this(appWindow.getOMSAPI(), constant, appWindow.getExitOnLastClosed());
  }

  public Browser(OMSAPI omsapi, String constant) {
    // Windows opened this way never pass true for exitOnLastClosed.
    this(omsapi, constant, false);
  }

  public Browser(OMSAPI omsapi, Object constant, boolean exitOnLastClosed) {
    super("Browser", omsapi, exitOnLastClosed);
    // Must come before initGUI, because the menu actions and the InfoPane are all built with this
    // Sage.
    sage = Sage.getSage(omsapi);
    initGUI();
    // Runs after initGUI, whose pack() has already given the frame its preferred size.
    positionFrame();
    // A null constant skips setConstant, leaving the field empty and the InfoPane unset.
    if (constant != null) setConstant(constant);
  }

  /**
   * Initializes all the components for the window.
   */
  private void initGUI() {
    initMenuBar();
    initPane();
    setDisposeOnClose(true);
  }

  private void initMenuBar() {
    JMenu  menu, editMenu, adminMenu;

    // General menu:

    menu = Util.createJMenu('G', "General");
    Util.createMI(menu, "aS", new AskWinAction(this, "Open new AskWindow"));
    Util.createMI(menu, "cN", new ViewNewWinAction(this, sage, "Open browser..."));
    Util.createMI(menu, "aL", new LoadWinAction(this));
    // CloseWinAction hides the window only if its closing test agrees.
    Util.createMI(menu, "aX", 'c', new CloseWinAction(this));
    Util.createMI(menu, "caX", new ExitAction());
    // Edit menu:

    editMenu = Util.createJMenu('E', "Edit");
    // The Edit items use this window as their listener; their fields are kept so actionPerformed
    // can tell them apart by event source.
    cutMI = Util.createMI(editMenu, this, "cX", 't', "Cut");
    copyMI = Util.createMI(editMenu, this, "cC", 'c', "Copy");
    pasteMI = Util.createMI(editMenu, this, "cV", 'p', "Paste");
    // Admin menu
    adminMenu = Util.createJMenu('A', "Admin");
    // omsapi is not declared here, so it is inherited from AppWindow.
    Util.createMI(adminMenu, "caA", new ArchiveAction(this, omsapi));
    Util.createMI(adminMenu, "caR", new RestoreAction(this, omsapi));
    // Combine menus
    JMenuBar bar = new JMenuBar();
    bar.add(menu);
    bar.add(editMenu);
    bar.add(adminMenu);
    setJMenuBar(bar);
  }

  private void initPane() {
    // The constant row:

    constField = new JTextField();
    // Enter in the field fires actionPerformed, which trims the text and shows it as the new
    // constant.
    constField.addActionListener(this);
    // Registered so that a Copy from the text field copies its contents.
    constField.addFocusListener(this);
    matchButton = Util.createButton("Match...", 'M', this);
    Container constPane = new JPanel(new BorderLayout(5, 5));
    ((JComponent)constPane).setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    constPane.add("West", new JLabel("Constant:"));
    constPane.add("Center", constField);
    constPane.add("East", matchButton);

    // The info row:

    infoPane = new InfoPane(sage);
    // Selections and focus in the InfoPane's views reach this window through these two
    // registrations.
    infoPane.addChildSelectionListener(this);
    infoPane.addChildFocusListener(this);

    Container pane = getContentPane();
    pane.setLayout(new BorderLayout());
    pane.add("North", constPane);
    pane.add("Center", infoPane);

    pack();
  }

  /************************************************************/
  /* Browsing                      **********************     */
  /************************************************************/

  /**
   * Shows the given constant; null clears the window.
   */
  public void setConstant(Object constant) {
    this.constant = constant;
    // A null constant clears the field and the title falls back to plain "Browser"; otherwise the
    // title shows the text after Util.dispString.
    constField.setText(constant == null ? "" : constant.toString());
    setTitle(constant == null ? "Browser" :
             "Browser: " + Util.dispString(constant.toString()));
    infoPane.setConstant(constant);
  }

  public Object getConstant() {
    return constant;
  }

  /**
   * The last object selected in one of the views.
   */
  public Object getSelection() {
    return selection;
  }

  /**
   * Lets the user pick one of the symbols matching the pattern
   * in the constant field.
   */
  private void matchSymbols() {
    // The trimmed field text is the pattern; the result list is checked for both null and empty
    // before the chooser opens.
    String pattern = constField.getText().trim();
    String[] syms = sage.matchSymbols(pattern);
    if (syms == null || syms.length == 0) {
      JOptionPane.showMessageDialog(this, "No symbols match \"" + pattern + "\".");
      return;
    }
    Object sym = ObjChooser.showObjChooser(this, "Match",
                   "Symbols matching \"" + pattern + "\":", true, syms);
    // A cancelled chooser returns null and leaves the current constant showing.
    if (sym != null) setConstant(sym);
  }

  /**
   * Saves the window's metrics and the InfoPane's divider.
   */
  public void saveWindowMetrics() {
    super.saveWindowMetrics();
    // Runs after the AppWindow's own save, so the InfoPane's properties are saved as well.
    infoPane.saveWindowProperties();
  }

  /************************************************************/
  /* Edit menu                     **********************     */
  /************************************************************/

  private void cut() {
    // Cut and paste always act on the constant field, while copy acts on whatever had focus last.
    constField.cut();
  }

  // Copies from the component that had the focus last
  private void copy() {
    // Still null before any focus event, in which case instanceof fails and nothing is copied.
    if (focused instanceof JComponent)
      TransferHandler.getCopyAction().actionPerformed
        (new ActionEvent(focused, ActionEvent.ACTION_PERFORMED, "copy"));
  }

  private void paste() {
    constField.paste();
  }

  /************************************************************/
  /* Implementation of the listener interfaces  ************* */
  /************************************************************/

  public void actionPerformed(ActionEvent e) {
    Object src = e.getSource();
    if (src == constField) {
      // Blank input clears the window: "  " trims to "", so setConstant(null) runs and the title
      // becomes "Browser".
      String text = constField.getText().trim();
      setConstant(text.length() == 0 ? null : text);
    }
    else if (src == matchButton) matchSymbols();
    else if (src == cutMI)   cut();
    else if (src == copyMI)  copy();
    else if (src == pasteMI) paste();
  }

  public void selectionChanged(SelectionEvent e) {
    selection = e.getSelection();
  }

  public void focusGained(FocusEvent e) {
    // Records the component for copy().
    focused = e.getComponent();
  }

  public void focusLost(FocusEvent e) { }
}

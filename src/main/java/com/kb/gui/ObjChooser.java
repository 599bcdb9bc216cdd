/*
 * Modal dialog that shows a message above a scrolling list of objects and returns the one the user
 * picks. showObjChooser builds the dialog, calls show, which blocks until the dialog is disposed,
 * and then reads selectedValue. A value is set by the Ok button, by Enter in the list or by a
 * double-click; Cancel sets null. The dialog listens to its own buttons, keys and mouse, and every
 * one of these paths ends in dispose.
 */
package com.kb.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ObjChooser extends JDialog implements ActionListener,
KeyListener,
MouseListener {

  //---------------
  // fields
  //---------------

  String message;
  Object[] selectionValues;
  /**
   * Stays null unless Ok, Enter or a double-click stores the list selection, so closing the window
   * leaves null for getValue.
   */
  Object selectedValue;

  JButton ok;
  JButton cancel;
  JList selList;

  //---------------
  // ctors
  //---------------

  /**
   * shows a modal chooser and returns the selected value,
   * or null if nothing was chosen
   */ 
  public static Object showObjChooser(Frame f, 
  String title, String message, Object[] selectionValues) {
    return showObjChooser(f, title, message, false, selectionValues);
  }
  
  public static Object showObjChooser(Frame f, 
  String title, String message, boolean sort, Object[] selectionValues) {
    ObjChooser oc 
    = new ObjChooser(f, title, message, true, sort, selectionValues);
    // For a modal dialog, show does not return until dispose, so getValue below reads the final
    // choice.
    oc.show();
    return oc.getValue();
  }

  /**
   * @param selectionValues  what the chooser uses to generate
   * a list of selectable components
   */

  public ObjChooser(Frame f, String title, String message,
  boolean modal, Object[] selectionValues) { 
    this(f, title, message, modal, false, selectionValues);
  }

  public ObjChooser(Frame f, String title, String message,
  boolean modal, boolean sort, Object[] selectionValues) { 
    super(f, title, modal);
    
    this.message = message;
    this.selectionValues = selectionValues;
    // Arrays.sort reorders this array in place, and the array is the caller's own, so the caller
    // sees the new order too.
    if (sort)
      Arrays.sort(this.selectionValues, TrivialComparator.instance);
    
    initGUI();
  }

  //---------------
  // access
  //---------------

  public Object getValue() { return selectedValue; }

  //---------------
  // private functional components
  //---------------

  private void initGUI() {
    selList = new JList(selectionValues);
    // Fifteen rows are visible; longer lists scroll inside the JScrollPane.
    selList.setVisibleRowCount(15);
    selList.addKeyListener(this);
    selList.addMouseListener(this);
    new Typematic(selList);
    Container maste = new JPanel(new BorderLayout());
    JComponent label = new JLabel(message);
    JScrollPane sp = new JScrollPane(selList);
    label.setBorder(BorderFactory.createEmptyBorder(0, 1, 5, 1));
    maste.add("North", label);
    maste.add("Center", sp);
    Container buttons 
    = new JPanel(new GridLayout(1, 2, 10, 10));
    buttons.add(ok = createButton("Ok", 'O'));
    buttons.add(cancel = createButton("Cancel", 'C'));
    JComponent content 
    = (JComponent)getContentPane();
    content.setLayout(new BorderLayout(5, 5));
    content.add("Center", maste);
    content.add("South", buttons);
    content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // pack sizes the dialog to its contents before Util.center positions it, so the centring uses
    // the final size.
    pack();
    Util.center(this);
  }

  private JButton createButton(String title, char mnem) {
    return(Util.createButton(title, mnem, this));
  }

  private void selectAndLeave() {
    // getSelectedValue gives null when no row is selected, so Enter or a double-click with nothing
    // selected returns null.
    selectedValue = selList.getSelectedValue();
    dispose();
  }

  //---------------
  // action listener interface
  //---------------
  
  public void actionPerformed(ActionEvent e) {
    Object src = e.getSource();
    if (src == ok){
      selectedValue = selList.getSelectedValue();
    }
    else if (src == cancel){
      selectedValue = null;
    }
    // Any source disposes the dialog, including sources other than ok and cancel, which leave
    // selectedValue as it was.
    dispose();
  }

  //---------------
  // key listener interface
  //---------------

  public void keyPressed(KeyEvent e) { }

  public void keyTyped(KeyEvent e) {
    // Enter arrives in keyTyped as the '\n' character; other keys are ignored.
    if (e.getKeyChar() == '\n')
      selectAndLeave();
  }

  public void keyReleased(KeyEvent e) { }

  //---------------
  // mouse listener interface
  //---------------

  public void mouseClicked(MouseEvent e) { 
    // Exactly two clicks choose the row; single and triple clicks do nothing.
    if (e.getClickCount() == 2)
      selectAndLeave();
  }

  public void mousePressed(MouseEvent e) { }
  public void mouseReleased(MouseEvent e) { }
  public void mouseEntered(MouseEvent e){ }
  public void mouseExited(MouseEvent e){ }
} // class ObjChooser

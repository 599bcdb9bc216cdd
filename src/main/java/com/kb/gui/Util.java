package com.kb.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.Enumeration;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * static helpers shared by the screens: centering, buttons,
 * menus and their accelerators, fonts, selections.
 */
public final class Util {

  //---------------
  // fields
  //---------------

  /** longest string shown by dispString */
  static final int DISP_LEN = 30;

  private Util() { }

  //---------------
  // windows and components
  //---------------

  /**
   * puts the window in the middle of the screen
   */
  public static void center(Window w) {
    Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension d = w.getSize();
    w.setLocation(Math.max(0, (s.width - d.width) / 2),
                  Math.max(0, (s.height - d.height) / 2));
  }

  public static JButton createButton(String title, char mnemonic,
  ActionListener l) {
    JButton b = new JButton(title);
    b.setMnemonic(mnemonic);
    b.addActionListener(l);
    return b;
  }

  /**
   * changes the font of c by style and size delta
   */
  public static void adjustFont(JComponent c, int style, int sizeDelta) {
    Font f = c.getFont();
    c.setFont(f.deriveFont(style, f.getSize2D() + sizeDelta));
  }

  /**
   * every UIManager color equal to oldHex (e.g. "#000000")
   * becomes newHex
   */
  public static void replaceUIForeground(String oldHex, String newHex) {
    Color oldC = Color.decode(oldHex);
    Color newC = Color.decode(newHex);
    if (oldC.equals(newC))
      return;
    Enumeration e = UIManager.getDefaults().keys();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      Object val = UIManager.get(key);
      if (val instanceof Color && oldC.equals(val))
        UIManager.put(key, newC);
    }
  }

  //---------------
  // menus
  //---------------

  public static JMenu createJMenu(char mnemonic, String label) {
    JMenu m = new JMenu(label);
    m.setMnemonic(mnemonic);
    return m;
  }

  public static JMenuItem createMI(JMenu parent, String accel, Action a) {
    return add_mi(parent, new JMenuItem(a), accel);
  }

  public static JMenuItem createMI(JMenu parent, String accel,
  char mnemonic, Action a) {
    JMenuItem mi = createMI(parent, accel, a);
    mi.setMnemonic(mnemonic);
    return mi;
  }

  public static JMenuItem createMI(JMenu parent, ActionListener l,
  String accel, String label) {
    JMenuItem mi = add_mi(parent, new JMenuItem(label), accel);
    mi.addActionListener(l);
    return mi;
  }

  public static JMenuItem createMI(JMenu parent, ActionListener l,
  String accel, char mnemonic, String label) {
    JMenuItem mi = createMI(parent, l, accel, label);
    mi.setMnemonic(mnemonic);
    return mi;
  }

  /**
   * accel is modifiers 'c' (control) and 'a' (alt) followed by
   * the key, e.g. "caX"
   */
  private static JMenuItem add_mi(JMenu parent, JMenuItem mi, String accel) {
    if (accel != null && accel.length() > 0) {
      int mods = 0;
      int last = accel.length() - 1;
      for (int i = 0; i < last; i++) {
        if (accel.charAt(i) == 'c')
          mods |= InputEvent.CTRL_DOWN_MASK;
        else if (accel.charAt(i) == 'a')
          mods |= InputEvent.ALT_DOWN_MASK;
      }
      mi.setAccelerator(KeyStroke.getKeyStroke
                        (Character.toUpperCase(accel.charAt(last)), mods));
    }
    parent.add(mi);
    return mi;
  }

  //---------------
  // strings and selections
  //---------------

  /**
   * a short one-line form of s for labels and menus
   */
  public static String dispString(String s) {
    s = s.trim().replaceAll("\\s+", " ");
    if (s.length() > DISP_LEN)
      s = s.substring(0, DISP_LEN - 3) + "...";
    return s;
  }

  /**
   * the item selected in a table, list, tree or text component;
   * null if none
   */
  public static Object getSelectedItem(Component c) {
    if (c instanceof JTable) {
      JTable t = (JTable)c;
      int r = t.getSelectedRow(), col = t.getSelectedColumn();
      return (r < 0 || col < 0) ? null : t.getValueAt(r, col);
    }
    if (c instanceof JList)
      return ((JList)c).getSelectedValue();
    if (c instanceof JTree) {
      TreePath p = ((JTree)c).getSelectionPath();
      if (p == null)
        return null;
      Object o = p.getLastPathComponent();
      return (o instanceof DefaultMutableTreeNode) ?
        ((DefaultMutableTreeNode)o).getUserObject() : o;
    }
    if (c instanceof JTextComponent)
      return ((JTextComponent)c).getSelectedText();
    return null;
  }
} // Util

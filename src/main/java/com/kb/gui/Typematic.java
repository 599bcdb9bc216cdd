package com.kb.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * type-ahead for a JList: typed characters gather into a prefix
 * and the first item whose string starts with it (ignoring case)
 * is selected and scrolled to. A pause longer than the expire
 * time starts a new prefix.
 */
public class Typematic extends KeyAdapter {

  //---------------
  // fields
  //---------------

  static int defaultExpire = 1000;

  JList list;
  StringBuffer prefix;
  long lastTyped;
  int expire;

  //---------------
  // ctors
  //---------------

  public Typematic(JList list) {
    this.list = list;
    prefix = new StringBuffer();
    expire = defaultExpire;
    list.addKeyListener(this);
  }

  //---------------
  // access
  //---------------

  /** time in milliseconds after which the typed prefix is dropped */
  public static void setDefaultExpire(int ms) { defaultExpire = ms; }

  public static int getDefaultExpire() { return defaultExpire; }

  //---------------
  // key listener interface
  //---------------

  public void keyTyped(KeyEvent e) {
    char c = e.getKeyChar();
    if (Character.isISOControl(c) || e.isControlDown() || e.isAltDown())
      return;
    long now = e.getWhen();
    if (now - lastTyped > expire)
      prefix.setLength(0);
    lastTyped = now;
    prefix.append(Character.toLowerCase(c));

    String p = prefix.toString();
    ListModel m = list.getModel();
    for (int i = 0; i < m.getSize(); i++) {
      if (String.valueOf(m.getElementAt(i)).toLowerCase().startsWith(p)) {
        list.setSelectedIndex(i);
        list.ensureIndexIsVisible(i);
        break;
      }
    }
    e.consume();
  }
} // Typematic

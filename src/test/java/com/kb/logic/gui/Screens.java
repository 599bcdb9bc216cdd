/*
 * Test helpers for the Swing screen tests. read fills a bank from rule text over a fixed
 * vocabulary of one-place predicates. showing, click, list and items then locate windows, buttons
 * and JLists and read them back. click and list search the component tree depth first, and click
 * handles Swing AbstractButtons as well as AWT Buttons. disposeAll closes every window the
 * application has, and the tests call it after each case.
 */
package com.kb.logic.gui;

import com.kb.logic.Rule;
import com.kb.logic.util.ConstSymbolTable;
import com.kb.logic.util.FormulaBank;
import com.kb.logic.util.LogicReader;
import com.kb.logic.util.ParsingInfo;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;

import javax.swing.AbstractButton;
import javax.swing.JList;

/** test helper: reads a bank, finds the windows, buttons and lists the screen tests drive */
public class Screens {

  /** reads the rules into the bank, with the parsing info its viewers read edits with */
  public static FormulaBank read(FormulaBank b, String rules) {
    // Every predicate is declared with arity 1, which covers the p, q, r, s and w the screen tests
    // write.
    ConstSymbolTable cst = new ConstSymbolTable();
    String[] preds = {"p", "q", "r", "s", "t", "u", "w"};
    for (int i = 0; i < preds.length; i++)
      cst.addPred(preds[i], 1);
    // The parsing info is set before any rule is read, so later edits in viewers parse against the
    // same symbol table.
    b.setParsingInfo(new ParsingInfo(cst));
    LogicReader lr = new LogicReader(new StringReader(rules), cst);
    Rule r;
    // readRule returns null at the end of the text, and that ends the loop.
    while ((r = lr.readRule()) != null)
      b.add(r);
    return b;
  }

  /** the last opened showing window of exactly this class */
  public static Window showing(Class c) {
    // The scan runs from the end of the array, so of several matching windows the one found last
    // wins. Matching the exact class leaves subclasses out.
    Window[] ws = Window.getWindows();
    for (int i = ws.length - 1; i >= 0; i--)
      if (ws[i].isShowing() && ws[i].getClass() == c)
        return ws[i];
    throw new AssertionError("no " + c.getName() + " showing");
  }

  public static void click(Container c, String label) {
    Component b = find(c, label);
    if (b instanceof AbstractButton) {
      ((AbstractButton)b).doClick();
      return;
    }
    // AWT Button has no doClick, so each listener gets an ACTION_PERFORMED event directly, with
    // the label as its command.
    ActionListener[] ls = ((Button)b).getActionListeners();
    for (int i = 0; i < ls.length; i++)
      ls[i].actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
  }

  /**
   * Depth-first search for a button whose text or label equals the given label exactly.
   */
  private static Component find(Container c, String label) {
    Component[] cs = c.getComponents();
    for (int i = 0; i < cs.length; i++) {
      if (cs[i] instanceof AbstractButton && label.equals(((AbstractButton)cs[i]).getText())
          || cs[i] instanceof Button && label.equals(((Button)cs[i]).getLabel()))
        return cs[i];
      if (cs[i] instanceof Container) {
        Component b = find((Container)cs[i], label);
        if (b != null)
          return b;
      }
    }
    // Only the top-level window reports a failure. A nested container returns null so its siblings
    // are still searched.
    if (c instanceof Window)
      throw new AssertionError("no button " + label);
    return null;
  }

  /** the n-th JList in the window, depth first */
  public static JList list(Container c, int n) {
    // A one-element array acts as a countdown that all the recursive calls share.
    int[] left = {n};
    return list(c, left);
  }

  private static JList list(Container c, int[] left) {
    Component[] cs = c.getComponents();
    for (int i = 0; i < cs.length; i++) {
      // The post-decrement compares before counting down. With n = 1 the first JList sees 1 and
      // leaves 0, and the second sees 0 and is returned.
      if (cs[i] instanceof JList && left[0]-- == 0)
        return (JList)cs[i];
      if (cs[i] instanceof Container) {
        JList l = list((Container)cs[i], left);
        if (l != null)
          return l;
      }
    }
    return null;
  }

  /** the items of a list as one string, "a|b|c" */
  public static String items(JList l) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < l.getModel().getSize(); i++)
      sb.append(i == 0 ? "" : "|").append(l.getModel().getElementAt(i));
    return sb.toString();
  }

  /**
   * Disposes every window of the application, not just those a test opened.
   */
  public static void disposeAll() {
    Window[] ws = Window.getWindows();
    for (int i = 0; i < ws.length; i++)
      ws[i].dispose();
  }
}

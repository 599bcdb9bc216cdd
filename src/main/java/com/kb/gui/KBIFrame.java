package com.kb.gui;

import com.kb.util.ConditionTest;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * yet another extension of JFrame for handling some 
 * frame issues.
 */
public class KBIFrame extends JFrame {

  //---------------
  // fields
  //---------------

  private static final ConditionTest TRUE_CTEST
       = new ConditionTest() { public boolean test() { return true; }};
  /**
   * Consulted on every close request; never null, since setClosingTest replaces null with
   * TRUE_CTEST.
   */
  ConditionTest closing_test;

  // overrides JFrame mechanism so that when this frame is set
  // to invisible will then dispose of itself
  boolean dispose_on_close;
  
  //---------------
  // ctors
  //---------------

  public KBIFrame() { this(""); }

  public KBIFrame(String title) {
    super(title);
    closing_test = TRUE_CTEST;
    dispose_on_close = false;
    // The real close operation stays DO_NOTHING_ON_CLOSE, and the listeners below do the closing.
    // The override of setDefaultCloseOperation only records dispose_on_close.
    super.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setIconImage(new ImageIconKBI().getImage());
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          // A close request only hides the frame, and only when closing_test agrees.
          if (closing_test.test())
            setVisible(false);
        }
      });
    addComponentListener(new ComponentAdapter() {
        // Any hide, not just one from a close request, disposes the frame when dispose_on_close is
        // set.
        public void componentHidden(ComponentEvent e) {
          if (dispose_on_close)
            dispose();
        }
      });

  }

  //---------------
  // behavior
  //---------------

  /**
   * sets the test consulted before closing; null means always close
   */
  public void setClosingTest(ConditionTest c) {
    if (c == null)
      closing_test = TRUE_CTEST;
    else
      closing_test = c;
  }

  public ConditionTest getClosingTest() { return closing_test; }

  public void setDisposeOnClose(boolean b) {
    if (b)
      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    else
      setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
  }

  /**
   * sets dispose_on_close to true if operation is DISPOSE_ON_CLOSE.
   * sets dispose_on_close to false if operation is DO_NOTHING_ON_CLOSE or
   * HIDE_ON_CLOSE.
   * otherwise throws an error.
   */
  public void setDefaultCloseOperation(int operation) {
    // The operation is never passed on to JFrame; EXIT_ON_CLOSE and unknown values throw Error.
    if (operation == JFrame.DISPOSE_ON_CLOSE)
      dispose_on_close = true;
    else if (operation == JFrame.DO_NOTHING_ON_CLOSE ||
             operation == JFrame.HIDE_ON_CLOSE)
      dispose_on_close = false;
    else
      throw new Error("unrecognized setting: " + operation);
  }
} // KBIFrame

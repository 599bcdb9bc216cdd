/*
 * Runs Driver.main on its own thread, waits for a visible SiftingDialog, expects its RuleDLists,
 * in tree order, to hold 1, 3 and 8 rules, then presses accept and expects main to return within
 * five seconds.
 */
package com.kb.trans.gui;

import com.kb.logic.gui.RuleDList;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;

import org.junit.Test;
import static org.junit.Assert.*;

/** gui.Driver's SiftingDialog: the upper, intermediate and lower rules
 * in their lists; accept hides it and the modal main returns. */
public class DriverTest {

  /**
   * Depth-first walk that adds each RuleDList's item count to sizes; the children of a RuleDList
   * are not searched.
   */
  static void lists(Container c, ArrayList sizes) {
    Component[] cs = c.getComponents();
    for (int i = 0; i < cs.length; i++) {
      if (cs[i] instanceof RuleDList) sizes.add(new Integer(((RuleDList) cs[i]).getItemCount()));
      else if (cs[i] instanceof Container) lists((Container) cs[i], sizes);
    }
  }

  @Test
  public void siftingDialogShowsTheRules() throws Exception {
    Thread t = new Thread() { public void run() { Driver.main(new String[0]); } };
    t.start();
    SiftingDialog sd = null;
    // Up to 100 polls of 100 ms each, about ten seconds, before assertNotNull fails.
    for (int i = 0; i < 100 && sd == null; i++) {
      Thread.sleep(100);
      Window[] ws = Window.getWindows();
      for (int j = 0; j < ws.length; j++)
        if (ws[j] instanceof SiftingDialog && ws[j].isVisible()) sd = (SiftingDialog) ws[j];
    }
    assertNotNull(sd);
    ArrayList sizes = new ArrayList();
    lists(sd.getContentPane(), sizes);
    assertEquals("[1, 3, 8]", sizes.toString());
    sd.getAcceptB().doClick();
    t.join(5000);
    assertFalse(t.isAlive());
    sd.dispose();
  }
}

package com.kb.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

/** needs a display: run under xvfb-run */
public class SplashPaneTest {

  /** main's splash window shows, with the splash image loaded */
  @Test public void showsSplash() {
    SplashPane sp = new SplashPane();
    try {
      // The constructor itself shows the window.
      assertTrue(sp.isShowing());
      JLabel l = (JLabel)((JPanel)sp.getContentPane()).getComponent(0);
      // An ImageIcon whose image failed to load reports -1, so 240 shows that the splash image
      // loaded.
      assertEquals(240, l.getIcon().getIconWidth());
    } finally {
      sp.dispose();
    }
  }
}

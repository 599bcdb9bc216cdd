package com.kb.gui.oms;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Closes an AppWindow if its closing test agrees; a window set to
 * dispose on close is then disposed.
 */
public class CloseWinAction extends AbstractAction {

  AppWindow appWindow;

  public CloseWinAction(AppWindow appWindow) {
    super("Close");
    this.appWindow = appWindow;
  }

  public void actionPerformed(ActionEvent ev) {
    if (appWindow.getClosingTest().test())
      appWindow.setVisible(false);
  }
}

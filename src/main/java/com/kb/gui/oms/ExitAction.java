package com.kb.gui.oms;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Exits the OMS_GUI system: closes every Sage (and its OMSAPI)
 * and ends the program.  It does not dispose the AppWindows,
 * whose disposal calls this action on the last one.
 */
public class ExitAction extends AbstractAction {

  public ExitAction() {
    super("Exit");
  }

  public void actionPerformed(ActionEvent ev) {
    Sage.closeAll();
    System.exit(0);
  }
}

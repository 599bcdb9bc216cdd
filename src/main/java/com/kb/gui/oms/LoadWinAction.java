package com.kb.gui.oms;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// This action starts up a LoadWindow
public class LoadWinAction extends AbstractAction {

  AppWindow appWindow;

  /** Passes a null window, which is rejected. */
  public LoadWinAction () {
    this ((AppWindow)null);
  }

  public LoadWinAction (AppWindow win) {
    this (win, "Load a KFL file...");
  }

  public LoadWinAction (AppWindow win, String name) {
    super (name);
    if (win == null) {
      throw new IllegalArgumentException ("appWindow must be non-null");
    }
    appWindow = win;
  }

  public void actionPerformed (ActionEvent evt) {
    (new LoadWindow(appWindow)).show();
  }
}

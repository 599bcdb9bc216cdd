/*
 * Action that creates and shows a new LoadWindow for the stored application window each time it
 * fires; without arguments that window is null.
 */
package com.kb.gui.oms;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// This action starts up a LoadWindow
public class LoadWinAction extends AbstractAction {

  AppWindow appWindow;

  public LoadWinAction () {
    this ((AppWindow)null);
  }

  public LoadWinAction (AppWindow win) {
    this (win, "Load a KFL file...");
  }

  public LoadWinAction (AppWindow win, String name) {
    super (name);
    appWindow = win;
  }

  public void actionPerformed (ActionEvent evt) {
    (new LoadWindow(appWindow)).show();
  }
}

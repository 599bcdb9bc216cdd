package com.kb.gui.oms;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// Switch to implementation form on the constant view if mode is 2, or
// to input form if mode is 1.
public class InputImplAction extends AbstractAction {

  ConstView constView;
  Component source;
  int mode;

  public InputImplAction (Component source, ConstView cv, int m) {
    // The label is chosen before the mode check because super must come first; a bad mode still
    // throws right after.
    super ((m==2) ? "Implementation form" : "Input form");
    if ((m != 2) && (m != 1))
      throw new IllegalArgumentException("Invalid mode: "+m);
    constView = cv;
    this.source = source;
    mode = m;
  }

  public void actionPerformed (ActionEvent evt) {
    // The constructor lets only 1 and 2 through, so every other case here is mode 2.
    if (mode == 1) {
      constView.setInputMode (source);
    } else {
      constView.setImplementationMode (source);
    }
  }
}

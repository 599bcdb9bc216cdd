package com.kb.gui;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * <p>convenience class for working with dialogs</p>
 * 
 */

public class KBIDialog extends JDialog {

  //---------------
  // ctors
  //---------------
  
  public KBIDialog() { this(new KBIFrame(), "", true); }

  /**
   * Constructors without a modal flag make a modal dialog; the no-arg one uses a new, unshown
   * KBIFrame as owner.
   */
  public KBIDialog(Frame frame, String title) {
    super(frame, title, true);
  }
  
  public KBIDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
  }
  
  public KBIDialog(Dialog dialog, String title) { 
    this(dialog, title, true);
  }

  public KBIDialog(Dialog dialog, String title, boolean modal) {
    super(dialog, title, modal);
  }

  //---------------
  // behavioral
  //---------------

  /**
   * closing disposes the dialog if b is true, otherwise only hides it
   */
  public void setDisposeOnClose(boolean b) {
    // Only these two operations are ever set through this method.
    if (b)
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    else
      setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
  }
}

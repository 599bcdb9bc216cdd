package com.kb.util;

import java.awt.Component;
import java.awt.Cursor;

/** small AWT helpers */
public class AWT {

  /** shows the wait cursor over a component.
   * @return the cursor it had before, to be set back when done
   */
  public static Cursor setToWait(Component c) {
    Cursor old = c.getCursor();
    c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    return old;
  }
}

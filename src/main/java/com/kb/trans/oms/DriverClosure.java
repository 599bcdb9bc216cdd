/*
 * Ends the JVM with exit status -1 as soon as the listened-to component is hidden.
 */
package com.kb.trans.oms;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class DriverClosure extends ComponentAdapter {
  public void componentHidden(ComponentEvent e) {
    System.exit(-1);
	}
}

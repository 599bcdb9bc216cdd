package com.kb.gui.event;

import java.util.EventListener;

/**
 * Listens for the user's selections in a view.
 */
public interface SelectionListener extends EventListener {

  public void selectionChanged(SelectionEvent e);
}

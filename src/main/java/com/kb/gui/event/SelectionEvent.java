package com.kb.gui.event;

import java.util.EventObject;

/**
 * Tells a SelectionListener which object the user selected
 * in a view (a table cell, a list item, a tree node or text).
 */
public class SelectionEvent extends EventObject {

  Object selection;

  public SelectionEvent(Object source, Object selection) {
    super(source);
    this.selection = selection;
  }

  /**
   * the selected object; null if nothing is selected
   */
  public Object getSelection() {
    return selection;
  }
}

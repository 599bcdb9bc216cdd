package com.kb.logic.gui;

import com.kb.gui.KBIFrame;

/**
 * Frame that shows a StructDList in a selector with the Cancel and Apply buttons hidden, leaving
 * it for viewing.
 */
public class StructListDisplay extends KBIFrame {

  protected StructDList the_list;
  protected StructSelector the_selector; 

  public StructListDisplay (StructDList slist) {
    the_list     = slist;
    the_selector = new StructSelector(the_list);

    // The selector wraps the same list object that getStructList returns.
    this.setContentPane(the_selector);
    the_selector.getCancelB().setVisible(false);
    the_selector.getApplyB().setVisible(false);
  } // StructListDisplay (StructDList slist) 

  public StructDList getStructList () { return the_list;     } 

  public StructSelector getStructSelector () { return the_selector; } 

  /**
   * Set this frame to dispose of itself on close. If dispose is set to
   * true then this will be the case, if set to false then the frame is
   * only hidden.
   *
   * @param dispose dispose or not
   */
  public void disposeOnClose (boolean dispose) {

    if (dispose)
      this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    else
      this.setDefaultCloseOperation(HIDE_ON_CLOSE);
  } // disposeOnClose 

} // StructListDisplay

package com.kb.gui.oms;

import com.kb.gui.Util;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public class ViewAction extends AbstractAction
  {
  Object omsObj;
  Sage sage;
  Browser browser;

  /**
   * Cached Browser class, loaded on first use through classForName.
   */
  static Class browserClass;

  /**
   * Constructor specifying action to display the selected object in the browser.
   * Needs a parent component so that we can get the browser ancestor or an
   *  instance of a browser. The Sage instance is needed to query information 
   *  about the selected object.
   */
  public ViewAction(Component source, Object obj, Sage sage)
    {
    // The label is "View constant" with no object, otherwise View followed by the quoted display
    // string.
    super("View " + (obj == null ?
      "constant" : ('"' + Util.dispString(obj.toString()) + '"')));
    // Find out what type the component is
    if (source instanceof Browser)
      this.browser = (Browser)source;
    else
      {
      // The browser is found once, at construction; the source must be a Browser or be inside one.
      this.browser = 
        (Browser)SwingUtilities.getAncestorOfClass(
          browserClass != null ? browserClass :
          (browserClass = classForName("com.kb.gui.oms.Browser")), source);
      }
    if (browser == null)
      {
      throw new IllegalArgumentException(
        "Component source must be descended from an instance of" +
        "com.kb.gui.oms.Browser.");
      }
    this.omsObj = obj;
    this.sage = sage;
    }
 
 
  public void actionPerformed(ActionEvent evt)
    {
    // With no fixed object, the browser's selection at the time of the action is shown, which may
    // be null.
    if (omsObj != null)
      browser.setConstant(omsObj);
    else
      {
      Object omsObj = browser.getSelection();
      browser.setConstant(omsObj);
      }
    }
    
  /**
   * <font color="#ff0000"><b>FOR INTERNAL USE ONLY.</b> This method works like
   * Class.forName(String), but it throws a NoClassDefFoundError rather than
   * a ClassNotFoundException if the indicated class doesn't exist.</font>
   */
  static Class classForName(String name)
    {
    try { return Class.forName(name); }
    catch (ClassNotFoundException ex)
      { throw new NoClassDefFoundError(ex.getMessage()); }
    }  
  }

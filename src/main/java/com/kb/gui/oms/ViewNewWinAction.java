package com.kb.gui.oms;

import com.kb.gui.Util;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

/**
 * View component in new browser window.
 */
public class ViewNewWinAction extends AbstractAction
  {
  Object omsObj;
  Sage sage;
  Browser browser;
  AppWindow appWin;

  /**
   * Cached classes, loaded on first use through classForName.
   */
  static Class appWindowClass, browserClass;


  /**
   * A null object means the browser's selection is viewed when the action runs.
   */
  public ViewNewWinAction(Component source, Sage sage)
    {
    this(source, null, sage);
    }
    
    
  public ViewNewWinAction(Component source, Sage sage, String description)
    {
    this(source, null, sage, description);
    }



  /**
   * Constructor using a default action name.
   * @param source  Component contained in an AppWindow, hosting a selection.
   * @param comp Component for which to view.
   * @param sage The Sage wrapper for viewing information.
   */
  public ViewNewWinAction(Component source, Object comp, Sage sage)
    {
    // With no object the label reads "View in new window", otherwise View "x" in new window.
    this(source, comp, sage, "View" + 
      (comp == null ? " " : (" \"" + Util.dispString(comp.toString()) +
        "\" ")) + "in new window");
    }


  /**
   * Constructor specifying the action name.
   */
  public ViewNewWinAction(Component source, Object comp,
    Sage sage, String description)
    {
    super(description);
    this.omsObj = comp;
    this.sage = sage;

    // Find out what type the component is
    if (source instanceof AppWindow)
      this.appWin = (AppWindow)source;
    else
      {
      // Either lookup may yield null here without an exception, unlike in ViewAction.
      this.appWin = (AppWindow)SwingUtilities.getAncestorOfClass(
        appWindowClass != null ? appWindowClass :
        (appWindowClass = classForName("com.kb.gui.oms.AppWindow")), source);
      }
    if (source instanceof Browser)
      this.browser = (Browser)source;
    else
      {
      this.browser = (Browser)SwingUtilities.getAncestorOfClass(
        browserClass != null ? browserClass :
        (browserClass = classForName("com.kb.gui.oms.Browser")), source);
      }
    }


  public void actionPerformed(ActionEvent evt)
    {
    // The new window inherits exit-on-last-closed from the source window; without one it never
    // exits.
    boolean doExit = appWin == null ? false : appWin.getExitOnLastClosed();

    Object obj = omsObj;
    // The selection is read only when no object was given and a browser was found; otherwise the
    // new browser may get null.
    if (obj == null && browser != null)
      obj = browser.getSelection();

    // The new browser shares this Sage's OMSAPI.
    Browser newBrowser = new Browser(sage.getOMSAPI(), obj, doExit);
    newBrowser.show();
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

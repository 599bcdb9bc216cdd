package com.kb.gui.oms;

import com.kb.oms.OMSAPI;

import java.awt.Component;

import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/** 
 *  Class to create HTML link to open another Browser window when <osym> tag
 *  is clicked.
 */

public class OsymHandler implements HyperlinkListener {

    /*--------------------------------------------------------------
     * static methods
     *------------------------------------------------------------*/

    /** Substitutes &lt;osym&gt; tag with a pair of &lt;a&gt; tags. */
    public static String process(String text) {
	StringBuffer buf;
	String symbol;
	int index, last, kill;

	buf = new StringBuffer();
	last = 0;
	kill = 0;
	while ((index = text.indexOf("<osym>", last)) != -1) {
	    buf.append(text.substring(last, index));
	    // 6 is the length of "<osym>".
	    last = index + 6;
	    // For an unclosed tag, only the opening tag is dropped. "x<osym>y" gives "xy", because the
	    // loop ends and the remainder is appended below.
	    if ((index = text.indexOf("</osym>", last)) == -1) {
		continue;
	    }
	    symbol = text.substring(last, index);
	    // The symbol becomes both the href and the link text. "a <osym>f</osym>" gives "a <code><a
	    // href="f">f</a></code>".
	    buf.append("<code><a href=\"").append(symbol)
		.append("\">").append(symbol).append("</a></code>");
	    last = index + 7;	// +7 = length of "</osym>"
	}
	buf.append(text.substring(last, text.length()));
	return buf.toString();
    }

    /*--------------------------------------------------------------
     * variables
     *------------------------------------------------------------*/

    /** Component whose enclosing AppWindow is looked up. */
    Component component;

    /** AppWindow on which new Browsers are opened. */
    AppWindow appWindow;

    /** Used to create Browser objects when no AppWindow is found. */
    OMSAPI api;

    

    /*--------------------------------------------------------------
     * constructor
     *------------------------------------------------------------*/

    /** Constructor. */
    public OsymHandler (final OMSAPI api) {
	super();
	this.api = api;
    }

    /** Constructor. */
    public OsymHandler (final Sage sage) {
	super();
	this.api = sage.getOMSAPI();
    }



    /** Constructor.  Searches for appWindow given component */
    public OsymHandler (Component c) {
	super();
	this.component = c;
    }

    /*--------------------------------------------------------------
     * inherited methods
     *------------------------------------------------------------*/

    /** Opens another Browser when a link has been activated. */
    public void hyperlinkUpdate(HyperlinkEvent ev) {
	
	// Only clicks open a Browser; hover enter and exit events are ignored.
	if (ev.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
	System.out.println("hlink: desc=" + ev.getDescription());
	
	Browser br;
	
	// Get reference to AppWindow
	if (appWindow == null) {
	    // The lookup happens on the first click, not in the constructor, and is cached once found.
	    // With no component, getAncestorOfClass returns null and the Browser is built from api
	    // instead. The class object is loaded once and kept in a static field.
	    appWindow = (AppWindow)
		SwingUtilities.getAncestorOfClass 
		(appWindowClass == null ? 
		 (appWindowClass = 
		  classForName("com.kb.gui.oms." + "AppWindow")) : 
		 appWindowClass, component);
	}
	br = (appWindow == null ? 
	      new Browser(this.api, ev.getDescription()) :
	      new Browser(appWindow, ev.getDescription()));
	br.show();
    }

    
    /*--------------------------------------------------------------
     * utility methods
     *------------------------------------------------------------*/

    static Class appWindowClass;


    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	}
	catch (ClassNotFoundException _e) {
	    // Rethrows as an Error so callers need not handle a checked exception.
	    throw new NoClassDefFoundError(_e.getMessage());
	}
    }

}

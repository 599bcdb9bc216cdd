package com.kb.gui.oms;

import com.kb.xsb.Structure;

import javax.swing.JEditorPane;

/** 
 *  Subclass of JEditorPane to accommodate displaying &lt;osym&gt;
 *  tags, which represent KIF symbols (like in HTML).
 */

public class RemarkPane extends JEditorPane {

    /*--------------------------------------------------------------
     * instance variables
     *------------------------------------------------------------*/

    /** Sets Sage, used to query for remarks. */
    Sage sage;
    
    /** Sets text, as passed to setText().  Thereby, it differs from
      * the text held by the editor pane. */
    String text;


    /*--------------------------------------------------------------
     * constructor
     *------------------------------------------------------------*/
    
    /** Constructor. 
      * @param s can be null.
      */
    public RemarkPane(Sage s) {
	// The HTML content type lets the links built by OsymHandler.process render and fire hyperlink
	// events.
	super("text/html", "");
	setSage(s);
	// The handler gets this pane so it can find the enclosing AppWindow when a link is clicked.
	addHyperlinkListener(new OsymHandler(this));
    }



    
    /*--------------------------------------------------------------
     * public methods
     *------------------------------------------------------------*/
    
    /** This queries the OMS for "remark".  Sets text to 
     * "No remarks found for val." if none found or none of the form
     * (remark S) are available. */
    public void setConstant(Object val) {
	String msg;
	String remark[];

	// A null value never touches sage; any other value needs a non-null Sage.
	if (val == null) {
	    this.setText("");
	}
	else {
	    remark = sage.getRemarks(val);
	    // The remarks are queried with the original object; only the message uses its namestring.
	    val = toString(val);
	    if (remark != null && remark.length != 0) {
		this.setText(toSingleString(remark));
	    }
	    else {
		// The value is wrapped in osym so the message itself links to the symbol.
		msg = "No remarks found for <osym>" + val + "</osym>.";
		this.setText(msg);
	    }
	}
    }


    /** Gets namestring of val, whether one exists or not.  
      * If null, then returns null. */
    private String toString(Object val) {
	if (val == null) return null;
	else if (val instanceof Structure) return sage.getOMSAPI().toKBL((Structure) val);
	else return val.toString();
    }
    

    //----------------------------------------------------------------
    // sets, which are non-inherited methods
    //----------------------------------------------------------------

    /** Sets Sage, used to query for remarks. */
    public void setSage(Sage s) { sage = s; }


    //----------------------------------------------------------------
    // overridden methods
    //----------------------------------------------------------------

    /** Properly formats <osym> tags. */
    public void setText(String f) {
	StringBuffer buf;
	
	// The raw text is kept so getText returns exactly what was passed, not the HTML built from it.
	this.text = f;
	buf = new StringBuffer("<font size=-1>\n");
	buf.append(OsymHandler.process(f));
	buf.append("</font>");
	super.setText(buf.toString());
    }

    
    /** Gets text that was passed to setText().  (See Javadoc for this
     * Class.) */
    public String getText() {
	return this.text;
    }


    //----------------------------------------------------------------
    // utility methods
    //----------------------------------------------------------------


    /** Convenience method to extract a single string from a bunch of
     * strings returned by an OMS query. */
    private String toSingleString(String[] s) {
	StringBuffer buf = new StringBuffer();

	for (int i = 0; i < s.length; i++) {
	    // A rule and a new small-font tag precede each remark after the first. {"a","b"} gives
	    // "a<hr><font size=-1>b".
	    if (i > 0) buf.append("<hr><font size=-1>");
	    buf.append(s[i]);
	}
	return buf.toString();
    }

}

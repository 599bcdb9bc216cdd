package com.kb.gui.oms;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/** 
 *  Allows a user to reread a previously loaded KFL file.
 *
 *  @see LoadWindow
 */

public class RereadKFLAction extends AbstractAction {

    /** Static tip text. */
    public static final String tipText = "Rereads the current KFL file.";
    
    /** This instance's parent GUI object */
    final LoadWindow loadWindow;

    

    /*----------------------------------------------------------------
     * constructor
     *--------------------------------------------------------------*/

    /** Constructor.  Passes a null loadWindow, which is rejected. */
    public RereadKFLAction() {
	// Always throws, because the three-argument constructor rejects a null LoadWindow.
	this(null);
    }

    /** Constructor.  Uses name of "Reread KFL file" */
    public RereadKFLAction(final LoadWindow lw) {
	this(lw, "Reread KFL file");
    }

    /** Constructor. */
    public RereadKFLAction(final LoadWindow lw, final String name) {
	super(name);
	if (lw == null) {
	    throw new IllegalArgumentException
		("loadWindow must be non-null");
	}
	this.loadWindow = lw;
	// The tooltip text always comes from tipText, whatever name is given.
	putValue(Action.SHORT_DESCRIPTION, tipText);
    }


    /*----------------------------------------------------------------
     * methods
     *--------------------------------------------------------------*/

    /** Called when the button is clicked. */
    public void actionPerformed(ActionEvent ev) {
	// Which file is reread is decided entirely by the LoadWindow.
	loadWindow.rereadKFLFile();
    }
}

package com.kb.gui.oms;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AskWinAction extends AbstractAction {
    AppWindow appWindow;

    /**
     * Default constructor.  Passes a null appWindow, which is rejected.
     */
    public AskWinAction() {
	this(null);
    }

    /**
     * A simpler constructor, f/ use with default name.
     */
    public AskWinAction( AppWindow appWindow ) {
	this( appWindow, "Ask the server..." );
    }

    /**
     * Constructs an AskWin action, w/ the provided name.
     * @param appWindow the AppWindow object that owns this Action.
     */
    public AskWinAction( AppWindow appWindow, String name ) {
	super( name );
	if( appWindow == null ) {
	    throw new IllegalArgumentException( "appWindow must be non-null" );
	}
	this.appWindow = appWindow;
    }

    public void actionPerformed( ActionEvent ev ) {
	(new AskWindow(appWindow)).show();
    }
}

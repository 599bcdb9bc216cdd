/*
 * Wraps an FBPanel in a closing frame and lets the panel's quit confirmation decide whether the
 * frame may close.
 */
package com.kb.logic.gui;

import com.kb.util.gui.ClosingFrame;

/** 
 *  Just a wrapper frame for a FBPanel.  
 */
public class FBFrame 
    extends ClosingFrame  {

    protected FBPanel fbpanel;

    public FBFrame (FBPanel fbpanel) {
        super (true, true);
        this.fbpanel = fbpanel;
        
        add (this.fbpanel);
    }

    public boolean closingTest() {
        return fbpanel.confirm_quit (true);
    }

}

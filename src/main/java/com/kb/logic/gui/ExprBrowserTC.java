/*
 * An internal frame holding an ExprSelector, which copies the chosen expression into a target
 * ExprTextComponent. Done and Apply copy the selection; Done and Cancel hide the frame.
 */
package com.kb.logic.gui;

import com.kb.gui.KBIFrame;
import com.kb.logic.Expression;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A browser that has a target expression text component.
 */
public class ExprBrowserTC extends KBIFrame {

    protected ExprSelector the_selector;

    protected ExprTextComponent the_target_etc;

    public ExprBrowserTC( ExprSelector selector,
	    ExprTextComponent target_etc  ) {
	the_selector   = selector;
	the_target_etc = target_etc;
	// define_behavior reads both the_selector and the_target_etc, so both must be assigned before
	// it runs.
	define_behavior();
	add( the_selector );
    }

    public ExprBrowserTC( ExprDList elist, ExprTextComponent target_etc  ) {
	this( new ExprSelector(elist), target_etc );
    }

    protected void define_behavior() {
	ActionListener hider = new ActionListener() {
	    public void actionPerformed( ActionEvent event ) {
		setVisible( false );
	    }
	};
	the_selector.getCancelB().addActionListener( hider );
	the_selector.getDoneB().addActionListener( hider );

	// copy the selected expression into the target component
	ActionListener setter = new ActionListener() {
	    public void actionPerformed( ActionEvent event ) {
		Expression e = the_selector.getSelectedExpr();
		// With nothing selected, the target keeps its current expression instead of being cleared.
		if ( e != null ) {
		    the_target_etc.setExpr( e );
		}
	    }
	};

	the_selector.getDoneB().addActionListener( setter );
	// Apply copies without hiding, so the frame stays open for further choices.
	the_selector.getApplyB().addActionListener( setter );
    }

}

/*
 * Read-only text area that redirects any focus it gains to a component given at construction.
 */
package com.kb.util.gui;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.TextArea;
import java.awt.event.FocusEvent;

public class TextAreaNoFocus extends TextArea {
	private Component the_fcomp;

	public TextAreaNoFocus(String s, int rows, int cols, int scrollbar_vis, Component focuscomp) {
		super(s,rows,cols,scrollbar_vis);
		setEditable(false);
		// Enabling focus events makes AWT route them to processFocusEvent even when no focus
		// listener is registered.
		enableEvents(AWTEvent.FOCUS_EVENT_MASK);
		the_fcomp = focuscomp;
	}

	// pass any gained focus on to the focus component
	protected void processFocusEvent(FocusEvent fe) {
		if (fe.getID() == FocusEvent.FOCUS_GAINED) {
			the_fcomp.requestFocus();
		} else super.processFocusEvent(fe);
	}
}

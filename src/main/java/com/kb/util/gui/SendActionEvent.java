/*
 * Forwards each action event it receives to the button given at construction by calling that
 * button's processEvent.
 */
package com.kb.util.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SendActionEvent implements ActionListener {
	protected RButton button;

	public SendActionEvent(RButton button) {
		this.button = button;
	}

	public void actionPerformed(ActionEvent ae) {
		button.processEvent(ae);
	}
}

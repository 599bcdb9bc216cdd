package com.kb.trans.script;

import com.kb.gui.KBIFrame;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Hides the preprocessing frame, marks the preprocessing display as done and
 * wakes up the threads waiting on the Translator. */
class PretabDone extends ComponentAdapter {
    private final KBIFrame frame;
    private final Translator translator;

    PretabDone(Translator translator, KBIFrame frame) {
	this.translator = translator;
	this.frame = frame;
    }

    public void componentHidden(ComponentEvent event) {
	frame.setVisible(false);
	// Set before notifyAll; wait_until_pretab re-checks this flag on waking and otherwise blocks
	// the translation thread again.
	translator.done_pretab = true;
	synchronized (translator) { translator.notifyAll(); }
    }
}

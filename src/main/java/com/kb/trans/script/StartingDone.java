package com.kb.trans.script;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Marks the starting phase as done when it is hidden and
 * wakes up the threads waiting on the Translator. */
class StartingDone extends ComponentAdapter {
    private final Translator translator;

    StartingDone(Translator translator) {
	this.translator = translator;
    }

    public void componentHidden(ComponentEvent event) {
	// Set before notifyAll; wait_until_strating re-checks this flag on waking and otherwise waits
	// again.
	translator.done_strating = true;
	synchronized (translator) { translator.notifyAll(); }
    }
}

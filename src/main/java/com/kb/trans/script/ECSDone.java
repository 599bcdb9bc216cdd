package com.kb.trans.script;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Marks the external call specs phase as done when it is hidden and
 * wakes up the threads waiting on the Translator. */
class ECSDone extends ComponentAdapter {
    private final Translator translator;

    ECSDone(Translator translator) {
	this.translator = translator;
    }

    public void componentHidden(ComponentEvent event) {
	// Set before notifyAll; the waiting loop re-checks this flag on waking and otherwise waits
	// again.
	translator.done_ecs = true;
	synchronized (translator) { translator.notifyAll(); }
    }
}

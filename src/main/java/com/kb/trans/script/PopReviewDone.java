package com.kb.trans.script;

import com.kb.trans.gui.PopRuleReview;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Hides the rule review popup, marks the review as done and
 * wakes up the threads waiting on the Translator. */
class PopReviewDone extends ComponentAdapter {
    private final PopRuleReview review;
    private final Translator translator;

    PopReviewDone(Translator translator, PopRuleReview review) {
	this.translator = translator;
	this.review = review;
    }

    public void componentHidden(ComponentEvent event) {
	review.setVisible(false);
	// Set before notifyAll; wait_until_pop_review re-checks this flag on waking and otherwise
	// blocks the translation thread again.
	translator.done_pop_review = true;
	synchronized (translator) { translator.notifyAll(); }
    }
}

package com.kb.trans.util;

import com.kb.logic.Literal;
import com.kb.logic.util.MetaCallUtils;
import com.kb.trans.IfThenElseLit;
import com.kb.trans.TISLit;

/**
 * The metacall kinds recognised here are exactly the two classes tested in isMetaCall.
 */
public class DefaultMetaCallUtils implements MetaCallUtils {

    /** Is l a metacall literal (a TISLit or an IfThenElseLit)? */
    public boolean isMetaCall(Literal l) {
	return (l instanceof TISLit) ||
	       (l instanceof IfThenElseLit);
    }

    // precondition: l is one of the metacall preds.
    public final Literal[] getCalls(Literal l) {
	// Argument positions are 1-based. Any other kind raises Error rather than an exception, so
	// callers must check isMetaCall first.
	if (l instanceof TISLit)
	    return new Literal[]{(Literal)l.argAt(3)};
	else if (l instanceof IfThenElseLit)
	    return new Literal[]{(Literal)l.argAt(1),
				 (Literal)l.argAt(2),
				 (Literal)l.argAt(3)};
	else
	    throw new Error("Unrecognized kind of literal: " + l + ", class: " + l.getClass());
    }
}

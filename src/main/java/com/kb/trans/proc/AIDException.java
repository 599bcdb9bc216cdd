package com.kb.trans.proc;

import com.kb.logic.Expression;
import com.kb.trans.TransException;

/**
 * An AIDException is thrown when an AID translet encounters some flaw
 * which inhibits the translation from completing.
 */
public class AIDException extends TransException {
    /**
     * Thrown with no offending expression, so only the details text describes the flaw.
     */
    public AIDException(String details) {
	this(details,null);
    }

    public AIDException(String details, Expression offending_expr) {
	super(details,offending_expr);
    }
}

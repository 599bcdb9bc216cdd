/*
 * Unchecked exception with an optional message, so callers need not declare it.
 */
package com.kb.logic.util;

public class NonCanonVarException extends RuntimeException {
    public NonCanonVarException() { }

    public NonCanonVarException(String msg) {
	super(msg);
    }
}

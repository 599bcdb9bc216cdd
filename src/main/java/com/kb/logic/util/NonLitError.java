/*
 * LogicError subtype built only from a message, catchable apart from other LogicErrors.
 */
package com.kb.logic.util;

import com.kb.logic.LogicError;

public class NonLitError extends LogicError {
    public NonLitError(String msg) {
	super(msg);
    }
}

/*
 * LogicError subtype built only from a message, so handlers can catch it separately.
 */
package com.kb.logic.util;

import com.kb.logic.LogicError;

public class NonConstFunctorError extends LogicError {
    public NonConstFunctorError(String msg) {
	super(msg);
    }
}

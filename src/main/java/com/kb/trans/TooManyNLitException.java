/*
 * Translation exception carrying a message and an optional expression; the one-argument form
 * leaves the expression null.
 */
package com.kb.trans;

import com.kb.logic.Expression;

public class TooManyNLitException extends TransException {
    
    public TooManyNLitException(String msg) {
	this(msg, null);
    }
    
    public TooManyNLitException(String msg, Expression except_term) {
	super(msg, except_term);
    }
}

package com.kb.trans;

import com.kb.logic.Expression;

/**
 * SkipTransException is thrown when the transformation is not possible.
 */
public class SkipTransException extends TransException {
    public SkipTransException(String msg, Expression except_term) {
	super(msg, except_term);
    }
    
    /**
     * No expression is attached, so toString prints an empty expression line.
     */
    public SkipTransException(String msg) {
	this(msg, null);
    }
    
    public SkipTransException() {
	this("");
    }
}

package com.kb.logic.gui;

import com.kb.logic.Expression;

import java.io.Serializable;

/**
 * Expressions can be filtered for display.
 * Implementors should decide whether an expression should be displayed
 * or not.
 */
public interface DisplayFilter extends Serializable {

    /**
     * A return value indicating that the given expression should be displayed.
     */
    public final static int DISPLAY = 0;

    /**
     * A return value indicating that the given expression should not be
     * displayed.
     */
    public final static int DISCARD = 1;

    /**
     * A return value indicating that the filter encountered an error or
     * was in some way unable to provide a definitive "should/shouldn't" answer.
     * This isn't necessarily a bad thing; the display mechanism should be able
     * to determine what to do when faced with a "don't know" answer.
     */
    public final static int UNKNOWN = 2;

    /**
     * Determine whether the expression should be displayed or not.
     * See the field values DISPLAY, DISCARD, and UNKNOWN.
     */
    public int judge( Expression expr );

}

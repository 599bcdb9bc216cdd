package com.kb.trans;

import com.kb.logic.Expression;

/** something is not an array */
public class NotArrayException extends TransException
{
    /**
     * There is no message-only constructor, so an expression is always supplied.
     */
    public NotArrayException(String s, Expression e) {super(s, e);}
}

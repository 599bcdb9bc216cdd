package com.kb.trans;

import com.kb.logic.Formula;

/** thrown when e contains antecedents */
public class NotAFactException extends TransException
{
    /**
     * Takes a Formula rather than any Expression.
     */
    public NotAFactException(String s, Formula e) {super(s, e);}
}

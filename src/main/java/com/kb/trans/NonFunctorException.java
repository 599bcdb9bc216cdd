/*
 * Translation exception with a message; the expression defaults to null when omitted.
 */
package com.kb.trans;

import com.kb.logic.Expression;

public class NonFunctorException extends TransException
{
    public NonFunctorException(String s) {this(s, null);}

    public NonFunctorException(String s, Expression e) {super(s, e);}
}

/*
 * Subtype of NonFunctorException with the same two constructors; the expression defaults to null.
 */
package com.kb.trans;

import com.kb.logic.Expression;

public class NonPredFunctException extends NonFunctorException
{
    public NonPredFunctException(String s) {this(s, null);}

    public NonPredFunctException(String s, Expression e) {super(s, e);}
}

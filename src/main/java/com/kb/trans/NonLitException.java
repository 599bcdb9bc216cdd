/*
 * Translation exception with a message and expression; the one-argument constructor passes null.
 */
package com.kb.trans;

import com.kb.logic.Expression;

public class NonLitException extends TransException
{
    public NonLitException(String s) {this(s, null);}

    public NonLitException(String s, Expression e) {super(s, e);}
}

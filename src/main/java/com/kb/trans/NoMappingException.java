/*
 * Translation exception that passes its message and offending expression straight to
 * TransException.
 */
package com.kb.trans;

import com.kb.logic.Expression;

public class NoMappingException extends TransException
{
    public NoMappingException(String s, Expression e) {super(s, e);}
}

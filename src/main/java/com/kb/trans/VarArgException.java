package com.kb.trans;

import com.kb.logic.Struct;

/**
 * This exception is thrown when function with signature f(X,Y,Z,...[as many as -1
 * times the FunctionTerm's level].Y) is encountered;
 * i.e. an object-level variable appears in the argument list of an object-level
 * function term.
 */
public class VarArgException extends TransException
{
    /**
     * The message-only form passes a null Struct to the superclass.
     */
    public VarArgException(String theMsg) { this(theMsg,null); }
    public VarArgException(String theMsg, Struct theT) {super(theMsg,theT);}
}

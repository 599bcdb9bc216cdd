/*
 * Enumerates Function terms on top of TermEnum, built from either a Function array or an
 * Enumeration paired with a Class that defaults to FUNCT_CLASS; nextFunct casts each term TermEnum
 * returns.
 */
package com.kb.logic.util;

import com.kb.logic.Function;

import java.util.Enumeration;

public class FunctEnum extends TermEnum
{
    public static Class FUNCT_CLASS;
    
    static
    {
        try
        {
            // On failure the error is only printed, so FUNCT_CLASS stays null and the
            // Enumeration-only constructor passes null to TermEnum.
            FUNCT_CLASS = Class.forName("com.kb.logic.Function");
        }
        catch(ClassNotFoundException e)
        {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }
    
    public FunctEnum(Function[] X)
    {
        super(X);
    }
    
    public FunctEnum(Enumeration members)
    {
        this(members, FUNCT_CLASS);
    }
    
    public FunctEnum(Enumeration members, Class functClass)
    {
        super(members, functClass);
    }
    
    /**
     * Returns the next element in this enumeration as a Function.
     */
    public Function nextFunct()
    {
        return (Function)(super.nextTerm());
    }
    
}// FunctEnum

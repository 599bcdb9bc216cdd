/*
 * Enumerates Term values on top of ExprEnum, from an array or an Enumeration with a given class,
 * adding a Term-typed next method.
 */
package com.kb.logic.util;

import com.kb.logic.Term;

import java.util.Enumeration;

/**
 * General enumeration of Term subclasses.
 */

public class TermEnum extends ExprEnum 
{
    /**
     * Looked up by name in the static initializer; if that fails the error is printed and the
     * field stays null, which the one-argument Enumeration constructor then passes on.
     */
    public static Class TERM_CLASS;

    static
    {
        try
        {
            TERM_CLASS = Class.forName("com.kb.logic.Term");
        }
        catch(ClassNotFoundException e)
        {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }
    
    public TermEnum(Term[] X)
    {
        super(X);
    }

    public TermEnum(Enumeration members)
    {
        this(members, TERM_CLASS);
    }
    
    public TermEnum(Enumeration members, Class termClass)
    {
        super(members, termClass);
    }
    
    /**
     * Returns the next element in this enumeration as a Term.
     */
    public Term nextTerm()
    {
        return (Term)(nextExpr());
    }
    
}// TermEnum

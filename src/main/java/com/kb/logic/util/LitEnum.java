package com.kb.logic.util;

import com.kb.logic.Literal;

import java.util.Enumeration;

/**
 * General enumeration of Literal subclasses.
 * Based on StructEnum. 
 */

public class LitEnum extends StructEnum 
{
    public static Class LIT_CLASS;

    /**
     * If the lookup fails, the error is only printed and LIT_CLASS stays null.
     */
    static
    {
        try
        {
            LIT_CLASS = Class.forName("com.kb.logic.Literal");
        }
        catch(ClassNotFoundException e)
        {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }
    
    public LitEnum(Literal[] X)
    {
        super(X);
    }

    public LitEnum(Enumeration members)
    {
        this(members, LIT_CLASS);
    }
    
    public LitEnum(Enumeration members, Class literalClass)
    {
        super(members, literalClass);
    }
    
    /**
     * Returns the next element in this enumeration as a Literal.
     */
    public Literal nextLit()
    {
        // The cast throws ClassCastException if the element is not a Literal.
        return (Literal)(nextStruct());
    }
    
    /**
     * Same as nextLit(); both names are kept for callers.
     */
    public Literal nextLiteral()
    {
        return nextLit();
    }
    
}// LitEnum

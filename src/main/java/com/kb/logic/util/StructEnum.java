package com.kb.logic.util;

import com.kb.logic.Struct;

import java.util.Enumeration;

/**
 * General enumeration of Struct subclasses.
 * Based on TermEnum. 
 */

public class StructEnum extends TermEnum 
{
    public StructEnum(Struct[] X)
    {
        super(X);
    }

    public StructEnum(Enumeration members, Class structClass)
    {
        super(members, structClass);
    }
    
    /**
     * Returns the next element in this enumeration as a Struct.
     */
    public Struct nextStruct()
    {
        return (Struct)(nextTerm());
    }
    
}// StructEnum

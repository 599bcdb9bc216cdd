/*
 * Holds Function terms in a TermList, with typed methods that cast or pass through to the TermList
 * ones; the no-argument form starts at capacity 5.
 */
package com.kb.logic.util;

import com.kb.logic.Function;

public class FunctList extends TermList
{
    public FunctList(int starting_cap)
    {
        super(starting_cap);
    }
    
    public FunctList()
    {
        this(5);
    }
    
    public FunctList(Function[] X)
    {
        super(X);
    }
    
    public FunctEnum functs()
    {
        // Sized to size() so that toArray has room for every current element before FunctEnum
        // wraps them.
        Function[] carray = new Function[size()];
        return new FunctEnum((Function[])(toArray(carray)));
    }
    
    public Function functAt(int i)
    {
        return (Function)(termAt(i));
    }
    
    public void addFunct(Function f)
    {
        addTerm(f);
    }
    
    public void insertFunctAt(Function f, int i)
    {
        insertTermAt(f, i);
    }
    
    public Function[] toFunctArray()
    {
        return (Function[])(toArray(new Function[size()]));
    }
    
}// FunctList

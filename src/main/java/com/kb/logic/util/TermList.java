package com.kb.logic.util;

import com.kb.logic.Term;

/**
 * A List that handles Term values.
 */
public class TermList extends ExprList
{
    public TermList()
    {
        super();
    }

    public TermList(int capacity)
    {
        super(capacity);
    }

    /**
     * Creates a List with the given Terms already elements.
     */
    public TermList(Term[] terms)
    {
        super(terms);
    }

    /**
     * Returns the Term stored at the given position.
     */
    public Term termAt(int i)
    {
        return (Term)get(i);
    }

    public void addTerm(Term t)
    {
        addExpr(t);
    }

    public void insertTermAt(Term t, int i)
    {
        insertExprAt(t, i);
    }

    /**
     * Gathers the current elements in this List into
     * a Term array, and returns it.
     */
    public Term[] toTermArray()
    {
        return (Term[])(toArray(new Term[size()]));
    }

}//TermList

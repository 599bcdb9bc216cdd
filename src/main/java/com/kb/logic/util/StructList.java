package com.kb.logic.util;

import com.kb.logic.Struct;

/**
 * A List that handles Struct values.
 */
public class StructList extends TermList
{
    public StructList()
    {
        super();
    }

    public StructList(int capacity)
    {
        super(capacity);
    }

    /**
     * Creates a List with the given Structs already elements.
     */
    public StructList(Struct[] structs)
    {
        super(structs);
    }

    /**
     * Fetch an enumerator over the members of this List.
     */
    public StructEnum structs()
    {
        Struct[] carray = new Struct[size()];
        return new StructEnum((Struct[])(toArray(carray)));
    }

    /**
     * Returns the Struct stored at the given position.
     */
    public Struct structAt(int i)
    {
        return (Struct)(termAt(i));
    }

    public void addStruct(Struct s)
    {
        addTerm(s);
    }

    public void insertStructAt(Struct s, int i)
    {
        insertTermAt(s, i);
    }

    public Struct[] toStructArray()
    {
        return (Struct[])(toArray(new Struct[size()]));
    }

}//StructList

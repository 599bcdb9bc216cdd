package com.kb.logic.util;

import com.kb.logic.Literal;

/**
 * A List that handles Literal values.
 * Has been reduced to being a wrapper of StructList to
 * handle Literals: i.e. handles negations, ture/false
 * literals, etc.
 */
public class LitList extends StructList 
{
    public LitList(int capacity)
    {
        super(capacity); 
    }

    /**
     * Builds a List with a starting capacity of 5.
     */
    public LitList()
    {
        this(5);
    }

    /**
     * Creates a List with the given Literals already elements.
     */
    public LitList(Literal[] lits)
    {
        super(lits);
    }

    /**
     * Create a LitList with the given literal element already
     * in it.
     */
    public LitList(Literal lit)
    {
        // The implicit no-argument StructList constructor sets the starting capacity, not the 5
        // used by LitList().
        addLit(lit);
    }
    
    /**
     * Fetch an enumerator over the members of this List.
     */
    public LitEnum literals()
    {
        // The enumeration runs over an array sized to the current size(), not over the list.
        Literal[] carray = new Literal[size()];
        return new LitEnum((Literal[])(toArray(carray)));       
    }
    
    /**
     * Synonym for litAt(int).
     * Useful alternative with Expression-like signature.
     */
    public Literal literalAt(int i)
    { 
        return litAt(i);
    }
    
    /**
     * Returns the Literal stored at the given position.
     */
    public Literal litAt(int i)
    {
        return (Literal)(super.structAt(i));
    }
    
    /**
     * Turns every Literal object contained in the List
     * To a positive sign.
     */
    public void makeAllPositive()
    {
        // Calls makePos on each element in turn; no new list is built.
        for(int i=0; i < size(); i++)
        {
            this.literalAt(i).makePos();
        }
    }
    
    /**
     * Alias for addLiteral(Literal).
     */
    public void addLit(Literal t)
    {
        // addLit, addLiteral and the LitList(Literal) constructor all end in addStruct, so
        // overriding addLiteral changes all three.
        addLiteral(t);
    }
    
    
    /**
     * Adds the given Literal to this List.
     */
    public void addLiteral(Literal t)
    {
        super.addStruct(t);
    }

    public void insertLitAt(Literal l, int i)
    {
        super.insertStructAt(l, i);
    }

    
    /**
     * Gathers the current elements in this List into
     * an Literal array, and returns it.
     */
    public Literal[] toLitArray()
    {
        return (Literal[])(toArray(new Literal[size()]));
    }
	
}//LitList

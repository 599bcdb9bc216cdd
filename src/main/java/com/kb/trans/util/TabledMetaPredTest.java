package com.kb.trans.util;

import com.kb.logic.Literal;
import com.kb.logic.Predicate;

import java.io.Serializable;

/** Identify predicates that are derived from the definition of some
    tabled predicate. */
public interface TabledMetaPredTest extends Serializable {

    public Predicate[] metaPreds();
    
    public boolean isTMP(Predicate p);
    
    /**
     * Tests a whole literal rather than a predicate; goalLit expects such an application as input.
     */
    public boolean isTMPLit(Literal l);
    
    /** Extract the goal from the tabled meta-predicate application.
    */
    public Literal goalLit(Literal l);
    
}
/*
*  TabledMetaPredTest.java
*/

package com.kb.trans.util;

import com.kb.logic.Literal;
import com.kb.trans.SkipTransException;
import com.kb.trans.proc.AIDTrans;

/** Translates instances of AID's into other types of AID's 
 * (or their equivalents). This translator is given the function literal
 * that is being aided and returns an equivalent literal. 
 * Throwing a SkipTransException is one way of skipping.
 * See AIDGenerator for a class that helps generate
 * AID names for a given function. */

public abstract class AIDTranslet implements java.io.Serializable {
    /**
     * Returns the replacement literal, or throws SkipTransException (see skip()) to skip this aid.
     */
    public abstract Literal trans(Literal aid, AIDTrans at) throws SkipTransException;

    /** Throws SkipTransException as a signal that the current aid
     * translation should be skipped. */
    public void skip() throws SkipTransException { skip(""); }
    /**
     * The reason travels in the exception; skip() passes an empty one.
     */
    public void skip(String why) throws SkipTransException { throw new SkipTransException(why); }
}

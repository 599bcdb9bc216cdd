/*
 * Predicate enumeration over TermEnum: an array goes straight to the superclass, and an
 * Enumeration is paired with the Predicate class unless another class is given.
 */
package com.kb.logic.util;

import com.kb.logic.Predicate;

import java.util.Enumeration;

public class PredEnum extends TermEnum { 

    public static Class PRED_CLASS = null;

    static {
	try {
	    // A failed lookup is only printed, leaving PRED_CLASS null for the one-argument
	    // Enumeration constructor.
	    PRED_CLASS = Class.forName("com.kb.logic.Predicate");
	} catch (ClassNotFoundException ex) {
	    System.out.println(ex.getMessage());
	    ex.printStackTrace();
	}
    }


    public PredEnum(Predicate[] pa) {
	super(pa);
    }

    public PredEnum(Enumeration e) {
	this(e, PRED_CLASS);
    }

    public PredEnum(Enumeration e, Class clz) {
	super(e, clz);
    }


    public Predicate nextPred() {
	return (Predicate) nextTerm();
    }

}

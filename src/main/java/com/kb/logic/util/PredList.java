package com.kb.logic.util;

import com.kb.logic.Predicate;

public class PredList extends TermList {

    /**
     * Constructs a predicate list with initial size of cap.
     **/
    public PredList(int cap) {
	super(cap);
    }

    /**
     * Constructs a predicate list with initial size of 5.
     **/
    public PredList() {
	this(5);
    }

    /** Constructs a predicate list from a C/Java-array. The new
     * list will contain references to the same elements. The list will
     * initially be full.
     **/
    public PredList(Predicate[] pa) {
	super(pa);
    }

    public PredEnum preds() {
	// Enumerates an array filled from the list at the time of the call.
	Predicate[] pa = new Predicate[size()];
	return new PredEnum((Predicate[]) toArray(pa));
    }

    public PredEnum predicates() { return preds(); }

    public Predicate predAt(int i) {
	return (Predicate) termAt(i);
    }

    public void addPred(Predicate p) {
	addTerm(p);
    }

    /**
     * Adds p only when contains(p) is false, so repeated calls keep a single entry.
     */
    public void addUnique(Predicate p) {
	if (!contains(p)) addPred(p);
    }

    public void insertPredAt(Predicate p, int i) {
	insertTermAt(p, i);
    }


    public Predicate[] toPredArray() {
	// Throws ClassCastException if an element is not a Predicate.
	return (Predicate[]) toArray(new Predicate[size()]);
    }


}

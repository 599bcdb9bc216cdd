/*
 * Holds an integrity-constraint predicate that also records an EDB predicate, a position and a
 * temporal flag. Its arity is 4 when temporal and 2 otherwise.
 */
package com.kb.trans;

import com.kb.logic.Predicate;

/**
 * SigIC can have either 2 or 4 arguments.
 */
public class SigICPred extends ICPred {
    private final Predicate edbpred;
    private final int position;
    private final boolean temporal;
    
    public SigICPred(String asc,
		     Predicate edbpred, int pos, boolean temp) {
	super(asc, temp ? 4 : 2);
	this.edbpred = edbpred;
	this.position = pos;
	this.temporal = temp;
    }
    
    public Predicate getEDB() {
	return edbpred;
    }
    
    public int getPosition() {
	return position;
    }
    
    public boolean isTemporal() {
	return temporal;
    }
    
    public boolean equals(Object obj) {
	return super.equals(obj) && obj instanceof SigICPred;
    }
    
    /**
     * The copy keeps this instance's EDB predicate, position and flag. The arity parameter is not
     * passed on, so the copy's arity again follows the temporal flag.
     */
    protected TransPred new_tp(String name, int arity) {
	return new SigICPred(name, edbpred, position, temporal);
    }
}

package com.kb.trans;

import com.kb.logic.Predicate;

/**
 * TBasePred is tagged (generate TBaseRule and actual table code) version
 * of a predicate.  TBasePred basically serves as markers to figure out
 * the positions between temporal sid/did/st/en and the normal
 * arguments.
 */
public class TBasePred extends TransPredPair {
    public TBasePred(String name, Predicate parent) {
	super(name, parent);
	
	// Tags are copied only from a TransPred parent. Any other parent leaves them as set by super.
	if (!(parent instanceof TransPred)) return;
	TransPred tp = (TransPred) parent;
	
	int arity = arity();
	// Tag positions are 1-based and run over this predicate's arity.
	for (int i = 1; i <= arity; i++) {
	    setTag(tp.getTag(i), i);
	}
    }
    
    public TBasePred(String name, int arity) {
	super(name, arity);
    }
    
    public Predicate baseFor() {
	return getParent();
    }
    
    public boolean equals(Object obj) {
	// Requires a TBasePred as well as whatever super.equals checks.
	return obj instanceof TBasePred && super.equals(obj);
    }
    
    protected TransPred new_tp(String name, int arity) {
	return new TBasePred(name, arity);
    }
}

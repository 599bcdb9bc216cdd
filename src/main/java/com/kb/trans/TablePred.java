package com.kb.trans;

import com.kb.logic.util.Mode;

/** 
 * TablePred is the actual table-relation with the right mode
 * declaration as oppsed to just a translated version of original
 * Literal.
 */
public class TablePred extends TransPredPair {
    /** 
     * a new Mode will be created using mode given
     */
    public TablePred(String name, TransPred tinfo) {
	super(name, tinfo);
	
	Mode omode = tinfo.getMode();
	Object[] codes = new Object[tinfo.arity()];
	// Original positions keep tinfo's mode code. Every added position gets "f".
	for (int i = 1; i <= codes.length; i++) {
	    if (tinfo.origPos(i)) {
		codes[i - 1] = omode.getCode(i);
	    } else {
		codes[i - 1] = "f";
	    }
	}
	Mode nmode = new Mode(codes);
	setMode(nmode);
	
	// copy the tags.
	int arity = arity();
	// Tags are copied position by position, 1-based, over this predicate's arity.
	for (int i = 1; i <= arity; i++) {
	    setTag(tinfo.getTag(i), i);
	}
    }
    
    public boolean equals(Object obj) {
	return obj instanceof TablePred && super.equals(obj);
    }
}

package com.kb.logic.depgraph;

import com.kb.logic.Formula;

import java.io.Serializable;

public interface StratAction extends Serializable {
    /** returns the formulas to delete, or null if it didn't break the cycle. 
     *  If it doesn't return null, (and it is not the final strat. action)
     *  it had best break the cycle. */
    Formula[] breakCycle (DGEdge[] cycle) throws SkipStratException;
    
    /**
     * Label for this action.
     */
    String name();
}

package com.kb.trans.util;

import com.kb.logic.Expression;
import com.kb.logic.Predicate;
import com.kb.trans.TransPred;

import java.io.Serializable;

public interface TransPredGenerator extends Serializable {

    /**
     * Builds from a plain predicate; the overload below takes the tag/TC position explicitly.
     */
    public TransPred genTP(Predicate p);
    
    /** 
      pos is the argument position in which the
      tag/TC is located.
    */
    public TransPred genTP(int pos, Expression e);
    
}
/*
*  TransPredGenerator
*/

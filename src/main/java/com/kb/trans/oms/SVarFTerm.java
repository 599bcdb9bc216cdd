/*
 * Built-in function term for a sequence variable, applying the SVAR functor to a constant holding
 * the variable's name.
 */
package com.kb.trans.oms;

import com.kb.logic.Constant;
import com.kb.logic.FunctionTerm;
import com.kb.logic.SequenceVar;
import com.kb.trans.BuiltIn;

public class SVarFTerm extends FunctionTerm implements BuiltIn{
 

    public SVarFTerm(SequenceVar sv) {
	super(OMSBuiltInFunction.SVAR_FUNCT,new Constant(sv.name()));
    }
    
    
  
}

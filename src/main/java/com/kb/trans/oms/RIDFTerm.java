/*
 * Built-in function term that applies the RID functor to one numeric id.
 */
package com.kb.trans.oms;

import com.kb.logic.FunctionTerm;
import com.kb.logic.Num;
import com.kb.trans.BuiltIn;

public class RIDFTerm extends FunctionTerm implements BuiltIn {
	
	public RIDFTerm(Num id) {
		super(OMSBuiltInFunction.RID_FUNCT,id);
	}

	

}

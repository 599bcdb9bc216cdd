package com.kb.trans.oms;

import com.kb.logic.Constant;
import com.kb.logic.FunctionTerm;
import com.kb.logic.Variable;
import com.kb.trans.BuiltIn;

/** A built-in expression whose content is the name of
  * an instance variable.
 */
public class IVarFTerm extends FunctionTerm implements BuiltIn {
  public IVarFTerm(final Variable x) {
    // Only the variable's name is kept, wrapped as a Constant under IVAR_FUNCT.
    super(OMSBuiltInFunction.IVAR_FUNCT,new Constant(x.name()));
  }

}

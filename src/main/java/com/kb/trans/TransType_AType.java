/*
 * Array type: a term with functor array/1 whose single argument is the element type, defaulting to
 * ANY; typeParam returns that argument.
 */
package com.kb.trans;

import com.kb.logic.Function;
import com.kb.logic.FunctionTerm;
import com.kb.logic.Term;
import com.kb.logic.Type;

public class TransType_AType extends FunctionTerm implements TransType {

  public static final Function ATYPE_FUNCT = new Function("array", 1);

  public TransType_AType() {
    super(ATYPE_FUNCT, TransType.ANY);
  }

  public TransType_AType(Type t) {
    super(ATYPE_FUNCT, t);
  }

  public Term typeParam() {
    return arg(1);
  }

}

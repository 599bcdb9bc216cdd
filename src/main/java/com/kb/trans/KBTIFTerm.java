/*
 * Two-argument built-in function term headed by KBTI_FUNCT.
 */
package com.kb.trans;

import com.kb.logic.FunctionTerm;
import com.kb.logic.Term;

public class KBTIFTerm extends FunctionTerm implements BuiltIn {

  public KBTIFTerm(Term arg1, Term arg2) {
    super(BuiltInFunction.KBTI_FUNCT, arg1, arg2);
  }
}

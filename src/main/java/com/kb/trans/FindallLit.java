/*
 * Built-in literal over FINDALL_PRED that takes exactly three argument terms.
 */
package com.kb.trans;

import com.kb.logic.Term;

public class FindallLit extends BuiltInLit {

  public FindallLit(Term arg_1, Term arg_2, Term arg_3) {
    super(BuiltInPred.FINDALL_PRED, arg_1, arg_2, arg_3);
  }
}

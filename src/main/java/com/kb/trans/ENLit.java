/*
 * Two-argument literal whose predicate must be an ENPred, marked as BuiltIn.
 */
package com.kb.trans;

import com.kb.logic.Literal;
import com.kb.logic.Term;

public class ENLit extends Literal implements BuiltIn {

  public ENLit(ENPred pred, Term t1, Term t2) {
    super(pred,t1,t2);
  }

} // class ENLit

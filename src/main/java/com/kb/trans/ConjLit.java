package com.kb.trans;

import com.kb.logic.Conj;
import com.kb.logic.Literal;

/*

  does not explicitly keep track of variables in lits

*/

public class ConjLit extends BuiltInLit {

  public ConjLit(Conj c) {
    super(BuiltInPred.CONJ_PRED,c.literals());
  }

  public Literal[] literals() {
    return new Conj(args()).literals();
  }

} // class ConjLit

package com.kb.trans;

import com.kb.logic.Disj;

/*

  does not explicitly keep track of variables in lits

*/

public class DisjLit extends BuiltInLit {

  public DisjLit(Disj d) {
    // Built on DISJ_PRED, with the disjunction's literals as the arguments.
    super(BuiltInPred.DISJ_PRED, d.literals());
  }

} // class DisjLit

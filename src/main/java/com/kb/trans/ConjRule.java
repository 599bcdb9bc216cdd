package com.kb.trans;

import com.kb.logic.Literal;

// a conjunction rule has NO KBArgLits

public class ConjRule extends TransRule {

  public ConjRule(Literal h, Literal[] a) {
    super(h, a);

    // Throws TransError unless the head functor is a ConjPred.
    if(!(h.functor() instanceof ConjPred)) {
      throw new TransError("head functor is not a ConjPred: "+
                           h);
    }
  }

} // class ConjRule

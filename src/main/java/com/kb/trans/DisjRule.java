package com.kb.trans;

import com.kb.logic.Literal;

// a disj rule has NO KBArgLits

public class DisjRule extends TransRule {
  // no special tag info

  public DisjRule(Literal h, Literal[] bl) {
    super(h,bl);

    // Throws TransError unless the head functor is a DisjPred. Importance is fixed at 75.
    if(!(h.functor() instanceof DisjPred)) {
      throw new TransError("head functor is not a DisjPred: "+
                           h);
    }
    setImportance(75);
  }

  public DisjRule(Literal h, Literal b0) {
    // Wraps the single body literal in a one-element array.
    this(h, new Literal[]{b0});
  }

} // class DisjRule

/*
 * Rule whose head functor must be an ExistsPred, or the constructor throws TransError; it gets
 * importance 75, and the one-literal constructor wraps its body in a single-element array.
 */
package com.kb.trans;

import com.kb.logic.Literal;

public class ExistsRule extends TransRule {
  // no special tag info

  public ExistsRule(Literal h, Literal[] bl) {
    super(h,bl);

    if(!(h.functor() instanceof ExistsPred)) {
      throw new TransError("head functor is not an ExistsPred: "+
                           h);
    }
    setImportance(75);
  }

  public ExistsRule(Literal h, Literal b0) {
    this(h, new Literal[]{b0});
  }

} // class ExistsRule

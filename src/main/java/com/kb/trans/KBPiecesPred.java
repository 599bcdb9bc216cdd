/*
 * Transformation predicate that keeps the original predicate, returned by getNegPred, and sets its
 * argument modes from its arity.
 */
package com.kb.trans;

import com.kb.logic.Predicate;
import com.kb.logic.util.Mode;

public class KBPiecesPred extends TransPred {

  private Predicate orig_call;
  
  public KBPiecesPred(String name, int arity, Predicate orig_call) {
    super(name, arity);
    if (arity < 4)
      throw new TransError("Expected arity to be at least 4.");
    this.orig_call = orig_call;
    // The first two arguments are free and the rest are bound, so arity 5 gives f f b b b; an
    // arity below 4 is rejected before this.
    Object[] modes = new Object[arity];
    modes[0] = "f";
    modes[1] = "f";
    for (int i = 2; i < arity; i++)
      modes[i] = "b";
    setMode(new Mode(modes));
  }

  public Predicate getNegPred() {
    return orig_call;
  }  

  protected TransPred new_tp(String name, int arity) {
    return new KBPiecesPred(name, arity, getNegPred());
  }
}

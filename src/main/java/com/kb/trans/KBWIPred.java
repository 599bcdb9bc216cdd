/*
 * Transformation predicate that keeps the original predicate for getNegPred and gives every
 * argument mode g; an arity below 2 throws TransError.
 */
package com.kb.trans;

import com.kb.logic.Predicate;
import com.kb.logic.util.Mode;

public class KBWIPred extends TransPred {

  private Predicate orig_call;

  public KBWIPred(String name, int arity, Predicate orig_call) {
    super(name, arity);
    if (arity < 2)
      throw new TransError("Expected arity to be at least 2.");
    this.orig_call = orig_call;
    Object[] modes = new Object[arity];
    for (int i = 0; i < arity; i++)
      modes[i] = "g";
    setMode(new Mode(modes));
  }

  public Predicate getNegPred() {
    return orig_call;
  }
  
  /**
   * Copies keep the same original predicate under the new name and arity.
   */
  protected TransPred new_tp(String name, int arity) {
    return new KBWIPred(name, arity, getNegPred());
  }
}

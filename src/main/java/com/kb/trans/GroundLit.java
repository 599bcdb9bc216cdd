/*
 * Single-argument built-in literal over the GND_PRED predicate.
 */
package com.kb.trans;

import com.kb.logic.Term;

public class GroundLit extends BuiltInLit {

  public GroundLit(Term arg) {
    super(BuiltInPred.GND_PRED, arg);
  }
}

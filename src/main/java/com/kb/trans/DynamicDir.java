package com.kb.trans;

import com.kb.logic.Predicate;

/**
A TransRule that serves, de facto, as an atomic goal.
*/

public class DynamicDir extends TransRule implements BuiltIn {

  public DynamicDir(Predicate pred) {
    super(new DynamicLit(pred),true);
  }

  /**
   * Assumes antecedent 1 is the DynamicLit built by the constructor, whose argument 1 is the
   * predicate.
   */
  public Predicate getDynamic() {
    return (Predicate)(anteAt(1).arg(1));
  }

} // class DynamicDir

/*
 * Transformation predicate that stores a related predicate as its underlying object, returned by
 * getRelatedPred; it is equal only to other KBEDBPred instances.
 */
package com.kb.trans;

import com.kb.logic.Predicate;

public class KBEDBPred extends TransPred {

  public KBEDBPred(String name, int arity, Predicate rel_pred) {
    super(rel_pred, name, arity);
  }

  public Predicate getRelatedPred() {
    return (Predicate) getUnderlying();
  }
  
  public boolean equals(Object o) {
    return super.equals(o) && o instanceof KBEDBPred;
  }
  
  /**
   * Copies keep the same related predicate under the new name and arity.
   */
  protected TransPred new_tp(String name, int arity) {
    return new KBEDBPred(name, arity, this.getRelatedPred());
  }
}

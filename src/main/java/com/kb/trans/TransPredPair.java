/*
 * Tagged predicate whose cloneAndExpand yields instances of this class and which equals only other
 * instances of this class.
 */
package com.kb.trans;

import com.kb.logic.Predicate;

public class TransPredPair extends TransPred {

  public TransPredPair(String name, Predicate parent) {
    super(parent, name, parent.arity());
    // A pair built from another pair takes that pair's parent as its underlying predicate.
    if (parent instanceof TransPredPair) 
      the_orig = ((TransPredPair)parent).getParent();
  }

  public TransPredPair(String name, int arity) {
    super(name, arity);
  }

  public Predicate getParent() {
    return (Predicate)getUnderlying();
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof TransPredPair))
      return false;
    else
      return super.equals(obj);
  }

  protected TransPred new_tp(String name, int arity) {
    return new TransPredPair(name, arity);
  }
}

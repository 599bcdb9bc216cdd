/*
 * Predicate built through TransPred's three-argument constructor to record an underlying
 * Predicate, which getRelatedPred returns. Its equals also requires an EDBPred, and new_tp passes
 * the same related predicate on to the new instance.
 */
package com.kb.trans;

import com.kb.logic.Predicate;

/**
Extensional counterpart of an underlying pred.
*/

public class EDBPred extends TransPred implements Extensional {

  public EDBPred(String name, int arity, Predicate f) {
    super(f,name,arity);
  }

  public Predicate getRelatedPred() {
    return (Predicate)getUnderlying();
  }

  public boolean equals(Object o) {
    return(super.equals(o) && o instanceof EDBPred);
  }

  protected TransPred new_tp(String n, int a) {
    return new EDBPred(n,a,getRelatedPred());
  }

} // class EDBPred

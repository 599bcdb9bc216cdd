/*
 * Translation predicate whose equals also requires a ConjPred, and whose new_tp factory yields
 * ConjPred instances.
 */
package com.kb.trans;

public class ConjPred extends TransPred {

  public ConjPred(String name, int arity) {
    super(name,arity);
  }

  public boolean equals(Object o) {
    return(super.equals(o) && o instanceof ConjPred);
  }

  protected TransPred new_tp(String n, int a) {
    return new ConjPred(n,a);
  }

} // class ConjPred

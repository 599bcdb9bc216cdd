/*
 * Translation predicate whose equals also requires a DisjPred, and whose new_tp factory yields
 * DisjPred instances.
 */
package com.kb.trans;

public class DisjPred extends TransPred {

  public DisjPred (String name, int arity) {
    super(name,arity);
  }

  public boolean equals(Object o) {
    return(super.equals(o) && o instanceof DisjPred);
  }

  protected TransPred new_tp(String n, int a) {
    return new DisjPred(n,a);
  }

} // class DisjPred

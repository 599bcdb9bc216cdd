/*
 * Translation predicate whose equals also requires an ExistsPred, and whose new_tp factory yields
 * ExistsPred instances.
 */
package com.kb.trans;

public class ExistsPred extends TransPred {

  public ExistsPred(String name, int arity) {
    super(name,arity);
  }

  public boolean equals(Object o) {
    return(super.equals(o) && o instanceof ExistsPred);
  }
  
  protected TransPred new_tp(String n, int a) {
    return new ExistsPred(n,a);
  }

} // class ExistsPred

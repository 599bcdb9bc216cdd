/*
 * Transformation predicate that is equal only to other ICPred instances, and whose new_tp copies
 * are also ICPred.
 */
package com.kb.trans;

public class ICPred extends TransPred {

  public ICPred(String name, int arity) {
    super(name, arity);
  }

  public boolean equals(Object o) {
    return super.equals(o) && (o instanceof ICPred);
  }

  protected TransPred new_tp(String name, int arity) {
    return new ICPred(name, arity);
  }
}

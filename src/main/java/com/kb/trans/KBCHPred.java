/*
 * Built-in predicate subtype that only forwards its name and arity to BuiltInPred.
 */
package com.kb.trans;

public class KBCHPred extends BuiltInPred {

  public KBCHPred(String name, int arity) {
    super(name, arity);
  }
}

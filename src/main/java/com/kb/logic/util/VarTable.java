package com.kb.logic.util;

import com.kb.logic.AnonVar;
import com.kb.logic.Variable;

import java.util.Hashtable;

/**
 * The Variables of a clause by name, so that each name read
 * gives the same Variable. Anonymous variables are never shared.
 */
public class VarTable extends Hashtable {

  public VarTable(int cap) {
    super(cap);
  }

  /** @return the Variable of that name, made and stored if new. */
  public Variable addVar(String name) {
    return addVar(new Variable(name));
  }

  /** @return the stored Variable with the name of v, or v itself, stored if new. */
  public Variable addVar(Variable v) {
    if (v instanceof AnonVar) return v;
    Variable old = (Variable)get(v.name());
    if (old != null) return old;
    put(v.name(), v);
    return v;
  }

}// end class VarTable

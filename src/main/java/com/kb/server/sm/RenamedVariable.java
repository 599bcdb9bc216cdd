/*
 * Pairs a Variable with an index. Equality and hash use only the index, so two instances with the
 * same index match as hash keys whatever variable they hold.
 */
package com.kb.server.sm;

import com.kb.xsb.Variable;

class RenamedVariable {
  Variable var;
  int index;
  RenamedVariable (int index, Variable var) {
    this.var = var;
    this.index = index;
  }
  public int hashCode () {
    return index;
  }
  public boolean equals (Object o) {
    if (o instanceof RenamedVariable) {
      return ((RenamedVariable)o).index == index;
    } else return false;
  }

}

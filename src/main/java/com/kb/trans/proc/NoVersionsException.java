/*
 * Transformation exception keeping antecedent literals and free variables in public fields, both
 * null when only a message is given.
 */
package com.kb.trans.proc;

import com.kb.logic.Literal;
import com.kb.logic.Variable;
import com.kb.trans.TransException;
import com.kb.util.ArrayUtils;

public class NoVersionsException extends TransException {

  public Literal[] the_antes;
  public Variable[] the_fvars;

  public NoVersionsException(String msg) { this(msg, null, null); }
  public NoVersionsException(String msg, Literal[] antes, Variable[] fvars) {
    super(msg);
    the_antes = antes;
    the_fvars = fvars;
  }

  /**
   * Superclass text followed by the antecedents and free variables on separate lines, each
   * rendered by ArrayUtils.toString.
   */
  public String toString() {
    StringBuffer buff = new StringBuffer(60);
    buff.append(super.toString());
    buff.append("\nantes: ").append(ArrayUtils.toString(the_antes));
    buff.append("\nfvars: ").append(ArrayUtils.toString(the_fvars));
    return buff.toString();
  }

}

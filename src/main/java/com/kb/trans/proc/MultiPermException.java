/*
 * Transformation exception holding two rules; the first is stored as the base expression and
 * returned by getRule1.
 */
package com.kb.trans.proc;

import com.kb.logic.Rule;
import com.kb.trans.TransException;

public class MultiPermException extends TransException {

  private Rule the_r2;

  public MultiPermException(String msg) { this(msg, null, null); }
  public MultiPermException(String msg, Rule r1, Rule r2) {
    super(msg, r1);
    the_r2 = r2;
  }

  public Rule getRule1() { return (Rule) getExpression(); }

  public Rule getRule2() { return the_r2; }

  /**
   * Message, then each rule on its own line; a missing rule prints as null.
   */
  public String toString() {
    StringBuffer buff = new StringBuffer(60);
    buff.append(getMessage());
    buff.append("\nrule 1: ").append(getRule1());
    buff.append("\nrule 2: ").append(getRule2());
    return buff.toString();
  }
}

/*
 * Transformation exception naming a predicate and a mode in public fields.
 */
package com.kb.trans.proc;

import com.kb.logic.Predicate;
import com.kb.logic.util.Mode;
import com.kb.trans.TransException;

public class NoCostException extends TransException {

  public Predicate the_p;
  public Mode the_m;

  public NoCostException(String msg) { this(msg, null, null); }
  public NoCostException(String msg, Predicate p, Mode m) {
    super(msg);
    the_p = p;
    the_m = m;
  }

  /**
   * Appends predicate name and mode, joined by a slash, right after the superclass text; null is
   * printed for either missing part.
   */
  public String toString() {
    StringBuffer buff = new StringBuffer(60);
    buff.append(super.toString()).append(the_p != null ? the_p.name() : "null").append('/');
    buff.append(the_m != null ? the_m.toString() : "null");
    return buff.toString();
  }
}

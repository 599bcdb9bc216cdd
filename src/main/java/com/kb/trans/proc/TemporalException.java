/*
 * Translation exception carrying a message and an optional expression; the one-argument
 * constructor passes null.
 */
package com.kb.trans.proc;

import com.kb.logic.Expression;
import com.kb.trans.TransException;

public class TemporalException extends TransException {
  public TemporalException(String msg) {
    this(msg, null);
  }

  public TemporalException(String msg, Expression e) {
    super(msg, e);
  }
}

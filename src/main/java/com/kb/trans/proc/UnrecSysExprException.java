/*
 * Translation exception holding a message together with its related expression, both passed to
 * TransException.
 */
package com.kb.trans.proc;

import com.kb.logic.Expression;
import com.kb.trans.TransException;

public class UnrecSysExprException extends TransException {
  public UnrecSysExprException(String msg, Expression e) {
    super(msg, e);
  }
}

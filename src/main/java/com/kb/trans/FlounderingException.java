/*
 * TransException subtype carrying a message and an optional expression; the single-argument
 * constructor leaves the expression null.
 */
package com.kb.trans;

import com.kb.logic.Expression;

public class FlounderingException extends TransException {

  public FlounderingException(String msg) {
    this(msg, null);
  }
  
  public FlounderingException(String msg, Expression expr) {
    super(msg, expr);
  }
}

/*
 * TransException subtype carrying a message and an optional expression; the one-argument
 * constructor passes a null expression.
 */
package com.kb.trans;

import com.kb.logic.Expression;

public class InvalidLengthException extends TransException {

  public InvalidLengthException(String msg) {
    this(msg, null);
  }
  
  public InvalidLengthException(String msg, Expression expr) {
    super(msg, expr);
  }
}

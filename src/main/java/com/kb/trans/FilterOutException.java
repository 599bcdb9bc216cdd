/*
 * TransException subtype with a message and an optional expression; the one-argument constructor
 * passes null.
 */
package com.kb.trans;

import com.kb.logic.Expression;

public class FilterOutException extends TransException {

  public FilterOutException(String msg) {
    this(msg, null);
  }
  
  public FilterOutException(String msg, Expression expr) {
    super(msg, expr);
  }
}

package com.kb.oms;

/**
  * Thrown when the target of an assocription is invalid, e.g., of
  * the form (AssociateExpression (= a b) k)
  *
  */

public class InvalidTargetException extends KFLException{

  /**
   * The line number survives only with a non-null expr; else -1.
   */
  public InvalidTargetException(String msg, Object expr, int lnr) {
    super(msg, expr, lnr);
  }
}

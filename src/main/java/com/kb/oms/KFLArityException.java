package com.kb.oms;

/**
  * Thrown when an arity exception occurs in a KFL
  *
  */

public class KFLArityException extends KFLException{

  /**
   * As in KFLException, lnr drops to -1 when expr is null.
   */
  public KFLArityException(String msg, Object expr, int lnr) {
    super(msg, expr, lnr);
  }
}

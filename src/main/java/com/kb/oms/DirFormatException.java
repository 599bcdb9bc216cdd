package com.kb.oms;

/**
  * Thrown when a directive is not properly formatted in a KFL
  *
  */

public class DirFormatException extends KFLException{

  /**
   * The line number is kept only when expr is non-null; otherwise -1.
   */
  public DirFormatException(String msg, Object expr, int lnr) {
    super(msg, expr, lnr);
  }
}

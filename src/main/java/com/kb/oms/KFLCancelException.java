package com.kb.oms;

/**
  * Thrown when a user cancels an operation on a load of KFL.
  *
  */

public class KFLCancelException extends KFLException{
  
public KFLCancelException() {
    this("User cancelled KFL load");
  }

  /**
   * No expression or line applies to a cancel, so the line is -1.
   */
  public KFLCancelException(String msg) {
    super(msg, null, -1);
  }


}

package com.kb.server;

import java.io.Serializable;

/**
 * A LockRequestStatus object represents the state of a lock request.
 * It can have one of several possible states.
 */
public class LockRequestStatus implements Serializable {

  String name;

  private LockRequestStatus(String name) {
    this.name = name;
  }

  /**
   * The lock manager compares statuses with ==, and the private constructor keeps these four as
   * the only instances made in code.
   */
  public static final LockRequestStatus
    GRANTED = new LockRequestStatus("Granted"),
    CONVERTING = new LockRequestStatus("Converting"),
    WAITING = new LockRequestStatus("Waiting"),
    DENIED = new LockRequestStatus("Denied");

  public String toString() {
    return name;
  }
}

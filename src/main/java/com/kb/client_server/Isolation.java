/*
 * Defines the four transaction isolation levels as fixed constants with bit-valued codes 1, 2, 4
 * and 8, and maps an integer code back to its constant.
 */
package com.kb.client_server;

import java.io.Serializable;

public class Isolation implements Serializable {
  String name;
  public int level;

  public String toString() {
    return name;
  }

  /**
   * The constructor is private, so the four constants below are the only instances built in this
   * class. equals compares only the numeric level.
   */
  private Isolation(String name, int level) {
    this.name = name;
    this.level = level;
  }

  public static final Isolation READ_UNCOMMITTED = new Isolation("ReadUncommitted", 1);
  public static final Isolation READ_COMMITTED = new Isolation("ReadCommitted", 2);
  public static final Isolation REPEATABLE_READ = new Isolation("RepeatableRead", 4);
  public static final Isolation SERIALIZABLE = new Isolation("Serializeable", 8);

  public int level() {
    return level;
  }

  /**
   * Accepts exactly the codes 1, 2, 4 and 8. Any other value, such as 3 or 0, throws
   * InvalidIsolationLevel.
   */
  public static final Isolation getIsolation(int i) throws InvalidIsolationLevel {
    switch (i) {
      case 1:
        return READ_UNCOMMITTED;
      case 2:
        return READ_COMMITTED;
      case 4:
        return REPEATABLE_READ;
      case 8:
        return SERIALIZABLE;
      default:
        throw new InvalidIsolationLevel(i);
    }
  }

  public boolean equals(Object o) {
    if (o instanceof Isolation && ((Isolation) o).level == level) {
      return true;
    }
    return false;
  }
}

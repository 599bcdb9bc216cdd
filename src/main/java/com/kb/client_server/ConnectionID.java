/*
 * Identifies a client connection by an integer index, and bases equality, hashing and its text
 * form on that index, for example "cid3".
 */
package com.kb.client_server;

import java.io.Serializable;

public class ConnectionID implements Serializable {
  static int counter = 1;

  private final int index;

  /**
   * Because this method is synchronized, concurrent no-arg constructions each get a distinct
   * number, counting up from 1.
   */
  private static synchronized int nextCounter() {
    return counter++;
  }

  public int index() {
    return index;
  }

  public ConnectionID() {
    index = nextCounter();
  }

  /**
   * Wraps a number assigned elsewhere, as RemoteKBStub does with the server's reply, and leaves
   * the counter untouched.
   */
  public ConnectionID(int x) {
    index = x;
  }

  public int hashCode() {
    return index;
  }

  public boolean equals(Object o) {
    if (o instanceof ConnectionID) {
      ConnectionID c = (ConnectionID) o;
      return (index == c.index);
    }
    return false;
  }

  public String toString() {
    return "cid" + index;
  }
}

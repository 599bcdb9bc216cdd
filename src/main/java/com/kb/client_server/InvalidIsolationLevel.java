/*
 * Checked exception from Isolation.getIsolation whose message names the number that matched no
 * level.
 */
package com.kb.client_server;

public class InvalidIsolationLevel extends Exception {
  public InvalidIsolationLevel(int i) {
    super("Invalid isolation level " + i);
  }
}

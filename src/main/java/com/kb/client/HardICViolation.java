/*
 * Thrown by Connection.commit when the server rejects a commit, carrying the converted violations.
 */
package com.kb.client;

public class HardICViolation extends Exception {
  Violation[] violations = violations();
  HardICViolation (String msg, Violation[] violations) {
    super(msg);
    this.violations = violations;
  }
  
  public Violation[] violations () {
    return violations;
  }
}

/*
 * Pairs a commit outcome with its constraint violations. Both stubs return the violations when
 * committed is true and throw HardConstraintViolation otherwise.
 */
package com.kb.client_server;

public class ICStatus {
  private boolean committed;
  private ICViolation[] violations;

  public ICStatus(boolean c, ICViolation[] v) {
    committed = c;
    violations = v;
  }

  public boolean committed() {
    return committed;
  }

  public ICViolation[] violations() {
    return violations;
  }
}

/*
 * Checked QueryFailed thrown when a commit is refused, carrying the integrity-constraint
 * violations reported with the refusal.
 */
package com.kb.client_server;

public class HardConstraintViolation extends QueryFailed {
  private final ICViolation[] violations;

  public HardConstraintViolation(ICViolation[] violations) {
    super("Commit failed due to hard constraint violations");
    this.violations = violations;
  }

  public ICViolation[] violations() {
    return violations;
  }
}

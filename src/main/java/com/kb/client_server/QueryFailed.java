/*
 * Checked exception carrying a message. It is the base type for InvalidQuery and
 * HardConstraintViolation, and RemoteKBStub throws it for an EXCEPTION response.
 */
package com.kb.client_server;

public class QueryFailed extends Exception {
  public QueryFailed(String msg) {
    super(msg);
  }
}

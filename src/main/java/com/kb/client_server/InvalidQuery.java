/*
 * A QueryFailed subtype holding only a message, so any catch of QueryFailed also catches it.
 */
package com.kb.client_server;

public class InvalidQuery extends QueryFailed {
  public InvalidQuery(String msg) {
    super(msg);
  }
}

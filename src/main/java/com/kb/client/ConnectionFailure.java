/*
 * Raised by Connection on connect, rollback and API-loading errors; the Throwable forms keep the
 * cause.
 */
package com.kb.client;

/** Failure to connect to the KB. */
public class ConnectionFailure extends KBException {
  
  ConnectionFailure (String msg) {
    super(msg);
  }

  ConnectionFailure (Throwable t) {
    super("Nested exception: " + t.toString(), t);
  }

  ConnectionFailure (String msg, Throwable t) {
    super(msg, t);
  }
}

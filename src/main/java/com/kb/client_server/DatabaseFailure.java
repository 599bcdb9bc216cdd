/*
 * Unchecked exception raised when no connection is open or when the server terminates a request.
 */
package com.kb.client_server;

public class DatabaseFailure extends RuntimeException {
  public DatabaseFailure(String msg) {
    super(msg);
  }
}

/*
 * Unchecked exception with a message, constructible only within this package.
 */
package com.kb.client;

public class InvalidTupleException extends RuntimeException {
  InvalidTupleException (String msg) {
    super(msg);
  }
}

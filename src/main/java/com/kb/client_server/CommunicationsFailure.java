/*
 * Unchecked exception for transport and protocol errors, such as socket I/O failures in
 * RemoteKBStub.
 */
package com.kb.client_server;

public class CommunicationsFailure extends RuntimeException {
  public CommunicationsFailure(String msg) {
    super(msg);
  }
}

/*
 * Pairs a connection's ID with its current transaction, and holds a current-operation value that
 * starts as "none" and is reported as text.
 */
package com.kb.server;

import com.kb.client_server.ConnectionID;

/**
 * Connection Properties
 */
class ConnectionProperties {
	final ConnectionID cid;

	private Transaction transaction;
    	
    	ConnectionProperties(ConnectionID cid) {
		this.cid = cid;
    	}
    	
	public String toString() {
		// Renders as cid/transaction; an unset transaction prints as null.
		return new StringBuffer().append(cid).append("/")
                                  .append(transaction).toString();
	}

	public Transaction getTransaction() {
	  return transaction;
	}

	public void setTransaction(Transaction t) {
	  transaction = t;
	}

	Object currentOperation = "none";

	public String currentOperation() {
		return currentOperation.toString(); 
	}
}

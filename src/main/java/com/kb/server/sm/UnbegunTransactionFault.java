package com.kb.server.sm;

/**
 * Thrown when a transaction is used that was not begun.
  */
public class UnbegunTransactionFault extends StorageManagerFault  {
	UnbegunTransactionFault(SMTransaction t) {
		// The message uses the transaction's toString.
		super("Transaction " + t + " was not begun");
	}
}

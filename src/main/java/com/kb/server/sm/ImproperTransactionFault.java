package com.kb.server.sm;

/**
 * Thrown when a transaction of another storage manager is used.
  */
public class ImproperTransactionFault extends StorageManagerFault  {
	ImproperTransactionFault(SMTransaction t) {
		super("Transaction " + t + " does not belong to this storage manager");
	}
}

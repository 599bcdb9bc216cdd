/*
 * Unchecked exception with a message; only code in this package can construct it.
 */
package com.kb.client;

public class UnbegunTransactionException extends RuntimeException
{

    UnbegunTransactionException(String msg) {
	super(msg);
    }
    
}

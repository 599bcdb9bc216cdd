package com.kb.client;

/**
A thrown exception that indicates that some execution action was illegal 
because the query or object is not connected to a database.
*/


public class UnconnectedException extends RuntimeException {

    UnconnectedException() {
	super("Attempting to execute a query which is not connected to a database");
    }


    /**
     * The object appears through its toString(), which for an unbound object shows its class and
     * variable.
     */
    UnconnectedException(KBObject o) {
	super("Attempting to execute a method on an unconnected object "+o);
    }

}

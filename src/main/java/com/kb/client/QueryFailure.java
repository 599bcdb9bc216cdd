/*
 * Checked exception for a failed query, with an optional nested cause.
 */
package com.kb.client;

public class QueryFailure extends KBException {
    public QueryFailure(String s) {
	super(s);
    }

    public QueryFailure(String s, Throwable z) {
	super(s,z);
    }
}

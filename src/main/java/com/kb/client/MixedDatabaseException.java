package com.kb.client;

/** This is thrown if the user has attempted to mix two separate
connections.  For instance: using a KB object from one
connection as part of the query to another connection.
**/
public class MixedDatabaseException extends RuntimeException {
    /**
     * Both connections appear in the message through their toString().
     */
    public MixedDatabaseException(Connection db1, Connection db2) {
        super("Query using different databases ("+db1+"/"+db2+")");
    }

}

/*
 * A stand-in for Berkeley DB 2.x's Java API (com.sleepycat.db.DbTxn), written
 * from SCT's calls; it hands on to Berkeley DB 5.3 (Debian's libdb5.3-java).
 */
package com.sleepycat.db;

public class DbTxn {
    Transaction the_txn;

    DbTxn(Transaction txn)
    {
        the_txn = txn;
    }

    static Transaction txn(DbTxn t)
    {
        return t == null ? null : t.the_txn;
    }

    public void commit()
        throws DatabaseException
    {
        the_txn.commit();
    }
}

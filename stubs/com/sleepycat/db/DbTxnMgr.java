/*
 * A stand-in for Berkeley DB 2.x's Java API (com.sleepycat.db.DbTxnMgr), written
 * from SCT's calls; it hands on to Berkeley DB 5.3 (Debian's libdb5.3-java).
 */
package com.sleepycat.db;

public class DbTxnMgr {
    DbEnv the_env;

    DbTxnMgr(DbEnv env)
    {
        the_env = env;
    }

    public DbTxn begin(DbTxn parent)
        throws DatabaseException
    {
        return new DbTxn(the_env.the_env.beginTransaction(DbTxn.txn(parent), null));
    }
}

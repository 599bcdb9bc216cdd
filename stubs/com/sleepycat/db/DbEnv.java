/*
 * A stand-in for Berkeley DB 2.x's Java API (com.sleepycat.db.DbEnv), written
 * from SCT's calls; it hands on to Berkeley DB 5.3 (Debian's libdb5.3-java).
 */
package com.sleepycat.db;

import java.io.File;

public class DbEnv {
    Environment the_env;

    // A null home is the current folder.
    public DbEnv(String home, String[] config, int flags)
        throws DatabaseException, java.io.FileNotFoundException
    {
        EnvironmentConfig c = new EnvironmentConfig();
        c.setAllowCreate((flags & Db.DB_CREATE) != 0);
        c.setInitializeCache((flags & Db.DB_INIT_MPOOL) != 0);
        c.setInitializeLogging((flags & Db.DB_INIT_LOG) != 0);
        c.setTransactional((flags & Db.DB_INIT_TXN) != 0);
        the_env = new Environment(new File(home == null ? "." : home), c);
    }

    public DbTxnMgr get_tx_info()
    {
        return new DbTxnMgr(this);
    }
}

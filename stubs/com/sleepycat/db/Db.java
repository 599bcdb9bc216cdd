/*
 * A stand-in for Berkeley DB 2.x's Java API (com.sleepycat.db.Db), written
 * from SCT's calls; it hands on to Berkeley DB 5.3 (Debian's libdb5.3-java).
 */
package com.sleepycat.db;

public class Db {
    public static final int DB_CREATE = 0x1;
    public static final int DB_INIT_MPOOL = 0x2;
    public static final int DB_INIT_LOG = 0x4;
    public static final int DB_INIT_TXN = 0x8;

    public static final int DB_RECNO = 3;

    public static final int DB_DBT_MALLOC = 0x1;
    public static final int DB_DBT_USERMEM = 0x2;

    public static final int DB_NEXT = 16;
    public static final int DB_APPEND = 2;

    public static final int DB_NOTFOUND = -7;

    Database the_db;

    Db(Database db)
    {
        the_db = db;
    }

    /**
     * Only DB_RECNO opens here and info is ignored, while Berkeley DB's open also takes btree and
     * hash types and applies DbInfo settings.
     */
    public static Db open(String file, int type, int flags, int mode,
                          DbEnv env, DbInfo info)
        throws DatabaseException, java.io.FileNotFoundException
    {
        if (type != DB_RECNO)
            throw new IllegalArgumentException("only DB_RECNO is supported");
        DatabaseConfig config = new DatabaseConfig();
        config.setType(DatabaseType.RECNO);
        config.setAllowCreate((flags & DB_CREATE) != 0);
        config.setMode(mode);
        config.setTransactional(env.the_env.getConfig().getTransactional());
        return new Db(env.the_env.openDatabase(null, file, null, config));
    }

    /**
     * The flags argument is ignored here.
     */
    public Dbc cursor(DbTxn txn, int flags)
        throws DatabaseException
    {
        return new Dbc(the_db.openCursor(DbTxn.txn(txn), null));
    }

    // A null txn in a transactional environment commits at once.
    public int put(DbTxn txn, Dbt key, Dbt data, int flags)
        throws DatabaseException
    {
        OperationStatus s;
        if (flags == DB_APPEND)
            s = the_db.append(DbTxn.txn(txn), key.the_entry, data.the_entry);
        else
            s = the_db.put(DbTxn.txn(txn), key.the_entry, data.the_entry);
        return s == OperationStatus.SUCCESS ? 0 : DB_NOTFOUND;
    }
}

/*
 * A stand-in for Berkeley DB 2.x's Java API (com.sleepycat.db.Dbc), written
 * from SCT's calls; it hands on to Berkeley DB 5.3 (Debian's libdb5.3-java).
 */
package com.sleepycat.db;

public class Dbc {
    Cursor the_cursor;

    Dbc(Cursor cursor)
    {
        the_cursor = cursor;
    }

    public int get(Dbt key, Dbt data, int flags)
        throws DatabaseException
    {
        if (flags != Db.DB_NEXT)
            throw new IllegalArgumentException("only DB_NEXT is supported");
        OperationStatus s = the_cursor.getNext(key.the_entry, data.the_entry,
                                               LockMode.DEFAULT);
        return s == OperationStatus.SUCCESS ? 0 : Db.DB_NOTFOUND;
    }

    public void close()
        throws DatabaseException
    {
        the_cursor.close();
    }
}

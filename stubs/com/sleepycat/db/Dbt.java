/*
 * A stand-in for Berkeley DB 2.x's Java API (com.sleepycat.db.Dbt), written
 * from SCT's calls; it hands on to Berkeley DB 5.3 (Debian's libdb5.3-java),
 * whose DatabaseEntry holds the bytes.
 */
package com.sleepycat.db;

public class Dbt {
    DatabaseEntry the_entry;

    public Dbt()
    {
        the_entry = new DatabaseEntry();
    }

    public Dbt(byte[] data)
    {
        the_entry = new DatabaseEntry(data);
    }

    // DB_DBT_MALLOC: each get returns a new array of the record's size;
    // DB_DBT_USERMEM: the record is copied into this Dbt's own array.
    public void set_flags(int flags)
    {
        the_entry.setReuseBuffer((flags & Db.DB_DBT_MALLOC) == 0);
        if ((flags & Db.DB_DBT_USERMEM) != 0)
            the_entry.setUserBuffer(the_entry.getUserBufferLength(), true);
    }

    public void set_ulen(int ulen)
    {
        the_entry.setUserBuffer(ulen, the_entry.getUserBuffer());
    }

    public void set_data(byte[] data)
    {
        the_entry.setData(data);
    }

    public void set_size(int size)
    {
        the_entry.setSize(size);
    }

    public byte[] get_data()
    {
        return the_entry.getData();
    }

    public int get_size()
    {
        return the_entry.getSize();
    }

    public int get_recno_key_data()
    {
        return the_entry.getRecordNumber();
    }
}

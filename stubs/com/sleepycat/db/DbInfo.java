/*
 * A stand-in for Berkeley DB 2.x's Java API (com.sleepycat.db.DbInfo), written
 * from SCT's calls; it hands on to Berkeley DB 5.3 (Debian's libdb5.3-java).
 * SCT makes one but sets nothing in it.
 */
package com.sleepycat.db;

public class DbInfo {
    public DbInfo() {}
}

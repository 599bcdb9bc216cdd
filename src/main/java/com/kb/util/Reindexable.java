package com.kb.util;

/** a table whose keys may change their hash codes, and which can be
 * rebuilt after they did.
 */
public interface Reindexable {
  public void reindex();
}

package com.kb.server.sm;

/** The in-memory store that a storage manager keeps up to date.
  */

public interface Engine {
    void insert(Object fact);
    void delete(Object fact);
    /** Called once the stored facts have been loaded. */
    void prepare();
}

package com.kb.server.sm;

/** Base class for storage manager transactions.
  */

public abstract class SMTransaction {
    /**
     * This constructor declares StorageManagerFault, so every subclass constructor must declare it
     * too.
     */
    protected SMTransaction () throws StorageManagerFault {
    }
}

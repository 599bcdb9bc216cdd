/*
 * Keeps one connection's server-side state: its pending lock requests and a storage manager
 * transaction created lazily through server.sm. Insert, delete and commit all go through
 * getSMTransaction, so whichever of them comes first begins the storage transaction.
 */
package com.kb.server;

import com.kb.server.sm.SMTransaction;
import com.kb.server.sm.StorageManagerFault;

import java.util.Vector;

/**
 * A connection's transaction: the locks it holds and its storage
 * manager transaction, which is begun on first use.
 */
public class Transaction {
    Server server;
    SMTransaction smtxn;
    Vector lockRequests = new Vector();

    Transaction(Server server) {
        this.server = server;
    }

    SMTransaction getSMTransaction() throws StorageManagerFault {
        if (smtxn == null) {
            smtxn = server.sm.beginTransaction(null);
        }
        return smtxn;
    }

    void insert(Object fact) throws StorageManagerFault {
        server.sm.insert(fact, getSMTransaction());
    }

    void delete(Object fact) throws StorageManagerFault {
        server.sm.delete(fact, getSMTransaction());
    }

    /**
     * Commit on a transaction that never wrote still begins a storage transaction and commits it,
     * whereas rollback does nothing when none was begun.
     */
    void commit() throws StorageManagerFault {
        server.sm.commit(getSMTransaction());
    }

    void rollback() throws StorageManagerFault {
        if (smtxn != null) {
            server.sm.rollback(smtxn);
        }
    }

    int numLockRequests() {
        return lockRequests.size();
    }

    LockRequest lockRequest(int i) {
        return (LockRequest)lockRequests.elementAt(i);
    }

    void addLockRequest(LockRequest r) {
        lockRequests.addElement(r);
    }

    /**
     * Removes the first element equal to r, if there is one.
     */
    void removeLockRequest(LockRequest r) {
        lockRequests.removeElement(r);
    }

    public String toString() {
        return "[Transaction " + smtxn + "]";
    }
}

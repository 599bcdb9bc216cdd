package com.kb.server;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Lock.
 * The Lock object is used to maintain the current state of the lock on
 * a specific target.  The lock mode is the maximum of the modes of the requests.
 */
public class Lock {
    /**
     * Lock mode.
     */
    LockMode mode;

    /**
     * Lock target.
     */
    final Object target;

    /**
     * Return the lock mode.
     */
    public LockMode mode() {
        return mode;
    }

    /**
     * Return the object that is locked.
     */
    public Object target() {
        return target;
    }

    /**
     * Identity is the target alone, so the mode and the queued requests never affect equality or
     * hashing.
     */
    public int hashCode() {
        return target.hashCode();
    }

    public boolean equals(Object o) {
        if (o instanceof Lock) {
            return target.equals(((Lock)o).target);
        }
        return false;
    }

    public String toString() {
        return new StringBuffer().append("[Lock ").append(target)
                                  .append(" in ").append(mode).append("]")
                                  .toString();
    }

    /**
     * Created by the lock manager with the mode of the first request on the target.
     */
    Lock(Object target, LockMode mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * List of current requests.
     */
    private Vector requests = new Vector();

    /**
     * Is the lock waiting on a request. Set false when the last 
     * request has been granted but true when an incompatible request
     * is added to the lock. Updated when all requests have been processed.
     */
    private boolean waiting = false;

    public boolean waiting() {
        return waiting;
    }

    void setWaiting(boolean v) {
        waiting = v;
    }

    /**
     * Add new request to list associated with lock.
     */
    void addRequest(LockRequest req) {
        requests.addElement(req);
    }

    /**
     * Requests stay in arrival order, and grant processing walks them front to back.
     */
    Enumeration requests() {
        return requests.elements();
    }

    void removeRequest(LockRequest r) {
        requests.removeElement(r);
    }

    /**
     * Matches on transaction and returns the first request found, or null when the transaction has
     * no request here.
     */
    public LockRequest findRequest(Transaction trans) {
        for (Enumeration e=requests.elements(); e.hasMoreElements(); ) {
            LockRequest req = (LockRequest)e.nextElement();
            if (req.transaction.equals(trans)) {
                return req;
            }
        }
        return null;
    }

    void setMode(LockMode mode) {
        this.mode = mode;
    }
}

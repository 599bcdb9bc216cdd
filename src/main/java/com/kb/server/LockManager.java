package com.kb.server;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Lock Manager.
 * The lock manager maintains a hashtable of locks and performs operations
 * on the table.
 */
public class LockManager {
    /**
     * Lock table.
     */
    Hashtable lock_table = new Hashtable();

    /**
     * Lock target for specified transaction in specified lock mode and
     * duration.
     * @parameter request lock request.
     * @exception Deadlock deadlock detected.
     * @exception Timeout time limit exceeded for request.
     */
    public void lock(LockRequest request, long timeout)
	throws Deadlock, Timeout {
        Lock lock;
	// The table monitor is held only to find or create the Lock. Queue work runs under the Lock's
	// own monitor, so different targets do not block each other.
	synchronized (lock_table) {
	    lock = (Lock)lock_table.get(request.target);
	    // lock does not exist; fast path
	    if (lock == null) {
		// Fast path: the first request on a target is granted at once and sets the lock's mode.
		lock = new Lock(request.target, request.mode);
		request.setStatus(LockRequestStatus.GRANTED);
		lock.addRequest(request);
		lock_table.put(request.target, lock);
		request.transaction.addLockRequest(request);
		return;
	    }
	}

	synchronized (lock) {
            // detect convert request
	    LockRequest myReq = lock.findRequest(request.transaction);
	    // A second request from the same transaction converts its existing request. The modes are
	    // merged with LockMode.convert, the duration becomes the longer of the two, and the new
	    // request object is dropped.
	    if (myReq != null) {
		// record conversion request
		myReq.setConvertMode(
                    LockMode.convert(myReq.mode, request.mode));
		myReq.setDuration(
                    LockDuration.max(myReq.duration(), request.duration()));
		if (canConvert(lock, myReq)) {
		    // grant conversion request
		    myReq.setMode(LockMode.convert(myReq.mode, request.mode));
		    lock.setMode(LockMode.max(lock.mode, myReq.mode));
		    request = myReq;
		} else {
		    // place myself in queue waiting for convert
		    myReq.setStatus(LockRequestStatus.CONVERTING);	
		    request = myReq;
		}
	    } else {
		// add request to end of queue
		lock.addRequest(request);
                request.transaction.addLockRequest(request);

		// if there is nobody waiting and the lock mode
                // is compatible
		if (!lock.waiting() && lock.mode.compatibleWith(request.mode)) {
		    request.setStatus(LockRequestStatus.GRANTED);
		    lock.setMode(LockMode.max(lock.mode, request.mode));
		}
	    }

	    // if request is not granted, wait for a period of time.
	    if (request.status() != LockRequestStatus.GRANTED) {
                lock.setWaiting(true);
		// wait until the granting thread interrupts us or the
		// timeout elapses
		try {
		    // Waits up to timeout ms, and a timeout of 0 waits until interrupted. grant() sets
		    // GRANTED before interrupting this thread, so an interrupt is the normal wake-up.
		    lock.wait(timeout);
		} catch (InterruptedException e) {
		}
		// we have stopped waiting; either the lock has been
		// granted to us or we have timed out.

		// acquired lock
		if (request.status() == LockRequestStatus.GRANTED) {
		    return;
		}

		// no longer willing to wait for conversion; keep the lock
		// already held in its previous mode
		if (request.status() == LockRequestStatus.CONVERTING) {
		    // A conversion that was not granted keeps the original grant in its old mode and
		    // clears the pending convert mode before reporting Timeout.
		    request.setConvertMode(request.mode);
		    request.setStatus(LockRequestStatus.GRANTED);
		    throw new Timeout(request.target);
		}

		// no longer willing to wait for lock
		request.makeInstant();
		unlock(request.target, request.transaction);
                // After unlock a request that gave up is expected to still be WAITING. Any other
                // status is reported as an invalid state.
                if (request.status() == LockRequestStatus.WAITING) {
		    throw new Timeout(request.target);
                } else {
                    throw new RuntimeException(
                        "Invalid lock state: " + request.status());
                }
	    }
	}
    }

    /**
     * Lock target for specified transaction in specified mode and for
     * specified duration.
     * @param target lock target.
     * @param t lock transaction.
     * @param mode lock mode.
     * @param duration duration of lock.
     * @exception Deadlock deadlock exception.
     * @exception Timeout lock has timed out.
     */
    public void lock(Object target, Transaction t, LockMode mode,
		     LockDuration duration,
		     long timeout) throws Deadlock, Timeout {
	LockRequest request = new LockRequest(t, target, mode, duration,
					      Thread.currentThread());
	lock(request, timeout);
    }

    /**
     * Unlock target for specified transaction.
     */
    public void unlock(Object target, Transaction trans) {
        // A target with no entry in the table means there is nothing to release.
        Lock lock = (Lock)lock_table.get(target);
        // no lock in table
        if (lock == null) {
            return;
        }
        synchronized (lock) {
            LockRequest request = lock.findRequest(trans);
	    // My lock request doesn't exist; lock was already
	    // unlocked.  This is acceptable when the transaction
	    // is aborted.
            if (request == null) {
		return;
	    }
	    // The transaction drops its reference even when the request itself stays queued below.
	    trans.removeLockRequest(request);

	    // decrement count for object
            request.count--;

	    // object lock for transaction not completed
            if (request.duration() == LockDuration.LONG
                || request.duration() == LockDuration.VERY_LONG
                || request.count > 1) {
                // The count is checked after the decrement. A count of 3 drops to 2 and the
                // request stays; a count of 2 drops to 1 and the request is removed.
                return;
            }

            // object lock for transaction is completed, 
	    // remove request from queue
            lock.removeRequest(request);

	    // lock is now FREE
	    lock.setWaiting(false);
            // The mode is rebuilt from the remaining requests, starting from FREE.
            lock.setMode(LockMode.FREE);

            // re-process all requests for the lock to determine the current
            // mode and to notify all transactions that are waiting or converting
            boolean cont = true;
            // Granted requests raise the mode. Waiting and converting requests are granted in
            // order until the first one that cannot be, which stops the walk so no later request
            // is granted ahead of it.
            for (Enumeration e=lock.requests(); e.hasMoreElements() && cont; ) {
                LockRequest req = (LockRequest)e.nextElement();
                if (req.status() == LockRequestStatus.GRANTED) {
                    lock.setMode(
                        LockMode.max(lock.mode, req.mode));
                } else if (req.status() == LockRequestStatus.WAITING) {
                    boolean canGrant = lock.mode.compatibleWith(req.mode);
                    cont = grant(lock, req, canGrant);
                } else if (req.status() == LockRequestStatus.CONVERTING) {
                    boolean canGrant = canConvert(lock, req);
                    cont = grant(lock, req, canGrant);
                }
            }
        }
    }

    /**
     * Grant lock.
     * @return true if can continue processing lock queue.
     */
    boolean grant(Lock lock, LockRequest req, boolean canGrant) {
        // A conversion raises the lock mode with its convert mode, and a plain request raises it
        // with its own mode.
        if (canGrant) {
            if (req.status() == LockRequestStatus.CONVERTING) {
                lock.setMode(
                    LockMode.max(lock.mode, req.convertMode()));
            } else {
                lock.setMode(
                    LockMode.max(lock.mode, req.mode));
            }
            req.setStatus(LockRequestStatus.GRANTED);
            
            // Wakes the thread blocked in lock.wait, which then sees GRANTED and returns.
            req.thread.interrupt();
            return true;
        } else {
            // Marks the lock as waiting, so that new requests queue behind this one.
            lock.setWaiting(true);
            return false;
        }
    }

    /**
     * Checks the other requests up to the first one that is neither granted nor converting. Every
     * request checked must be compatible with the requested convert mode, and requests after that
     * point are not examined.
     */
    boolean canConvert(Lock lock, LockRequest convertRequest) {
        boolean canConvert = true;
        for (Enumeration e=lock.requests(); e.hasMoreElements(); ) {
            LockRequest req = (LockRequest)e.nextElement();
            if (req == convertRequest) {
                continue;
            }
            if (req.status() != LockRequestStatus.GRANTED 
                && req.status() != LockRequestStatus.CONVERTING) {
                break;
            }
            if (!req.mode.compatibleWith(convertRequest.convertMode())) {
                canConvert = false;
                break;
            }
        }
        return canConvert;
    }

    /**
     * Return all of the locks currently used.
     * @return array of currently known locks.
     */
    public Lock[] locks() {
	synchronized (lock_table) {
	    int i = 0;
	    // Filled under the table monitor, so the array length matches the number of entries.
	    Lock[] locks = new Lock[lock_table.size()];
	    for (Enumeration e=lock_table.elements(); e.hasMoreElements(); ) {
		Lock l = (Lock)e.nextElement();
		locks[i++] = l;
	    }
	    return locks;
	}
    }

    /**
     * Return multi-line status string.
     */
    public String statusString() {
        StringBuffer s = new StringBuffer();
        synchronized (lock_table) {
            s.append(lock_table.size())
              .append(" locks\n");
	    int i = 1;
	    for (Enumeration e=lock_table.elements(); e.hasMoreElements(); ) {
		Lock l = (Lock)e.nextElement();
                s.append(i).append(". ").append(l).append("\n");
                for (Enumeration e2=l.requests(); e2.hasMoreElements(); ) {
                    s.append("    ").append(e2.nextElement()).append("\n");
                }
		i++;
	    }
        }
        return s.toString();
    }
}

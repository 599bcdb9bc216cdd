package com.kb.server;

/**
 * Waited too long for a lock.
 */
class Timeout
    extends LockUnavailable {
    Timeout(Object target) {
        super("Timed out waiting for a lock on " + target);
    }
}

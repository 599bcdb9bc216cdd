/*
 * A QueryFailed that carries either the default lock-unavailable message or one supplied by the
 * caller.
 */
package com.kb.server;

import com.kb.client_server.QueryFailed;

/**
 * Lock was not available.
 */
class LockUnavailable
    extends QueryFailed {
    LockUnavailable() {
        super("Lock not available");
    }

    LockUnavailable(String msg) {
	super(msg);
    }
}

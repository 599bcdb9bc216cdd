package com.kb.server;

/**
 * Object identifier pool.
 * @field next available id in pool.
 */
class OIDPool {
    /**
     * Static, so every pool draws from one counter seeded with the start time in milliseconds.
     * Each id is "oid" followed by the counter value.
     */
    static long next = System.currentTimeMillis();

    Object next() {
	return new StringBuffer().append("oid").append(next++)
                                 .toString();
    }
}

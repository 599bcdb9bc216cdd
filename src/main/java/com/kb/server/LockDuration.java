/*
 * Defines five fixed durations, each with a rank from 0 (INSTANT) to 4 (VERY_LONG). lessOrEqual
 * and max compare these ranks, and toString shows the label.
 */
package com.kb.server;

import java.io.Serializable;

/**
 * Duration of lock.
 */
public class LockDuration
    implements Serializable {
    private int n;
    private String name;

    public String toString() {
        return name;
    }

    private LockDuration(String name, int n) {
        this.name = name;
        this.n = n;
    }

    public static final LockDuration INSTANT=new LockDuration("INSTANT", 0);
    public static final LockDuration SHORT=new LockDuration("SHORT", 1);
    public static final LockDuration MEDIUM=new LockDuration("MEDIUM", 2);
    public static final LockDuration LONG=new LockDuration("LONG", 3);
    public static final LockDuration VERY_LONG=new LockDuration("VERY-LONG", 4);

    public boolean lessOrEqual(LockDuration b) {
        return n <= b.n;
    }

    /**
     * Ties return a, so max(SHORT, SHORT) is a. For max(SHORT, LONG), 1 < 3 holds and LONG is
     * returned.
     */
    public static LockDuration max(LockDuration a, LockDuration b) {
        if (a.n < b.n) {
            return b;
        }
        return a;
    }
}

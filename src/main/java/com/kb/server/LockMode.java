package com.kb.server;

import java.io.Serializable;

/**
 * Lock mode: FREE, S (shared) or X (exclusive), in increasing strength.
 */
public class LockMode
    implements Serializable {
    private int n;
    private String name;

    public String toString() {
        return name;
    }

    private LockMode(String name, int n) {
        this.name = name;
        this.n = n;
    }

    public static final LockMode FREE=new LockMode("FREE", 0);
    public static final LockMode S=new LockMode("S", 1);
    public static final LockMode X=new LockMode("X", 2);

    /**
     * FREE goes with every mode, S with S, X with none.
     */
    public boolean compatibleWith(LockMode m) {
        return n == 0 || m.n == 0 || (n == 1 && m.n == 1);
    }

    public static LockMode max(LockMode a, LockMode b) {
        if (a.n < b.n) {
            return b;
        }
        return a;
    }

    /**
     * The mode that covers a held mode and a requested one.
     */
    public static LockMode convert(LockMode held, LockMode requested) {
        return max(held, requested);
    }
}

package com.kb.xsb;

import java.io.Serializable;

/**
 * A Prolog variable, known by its name.
 */
public class Variable implements Serializable {
    static int counter = 0;
    String name;

    /** A variable with a fresh name. */
    public Variable() {
        synchronized (Variable.class) {
            name = "_J" + counter++;
        }
    }

    public Variable(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public String toString() { return name; }

    public boolean equals(Object o) {
        return o instanceof Variable && name.equals(((Variable) o).name);
    }

    public int hashCode() { return name.hashCode(); }
}

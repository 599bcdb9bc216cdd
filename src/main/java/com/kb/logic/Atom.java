/*
 * A logic expression that also carries a name string.
 */
package com.kb.logic;

public interface Atom extends Expression{
    public String name();
}

package com.kb.server.sm;

/** An operation applied to a single fact.
  */

public abstract class Operation {
    /**
     * The fact is set once by the constructor and never changes afterwards.
     */
    private final Object value;
    Operation (Object fact) {
	value = fact;
    }
    public Object  get () {return value;}
}

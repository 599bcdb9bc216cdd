package com.kb.server.sm;

/** Insert a fact.
  */

public class Insert extends Operation {
    public Insert(Object fact) {
	super(fact);
    }
}

package com.kb.server.sm;

/** Delete a fact.
  */

public class Delete extends Operation {
    public Delete(Object fact) {
	super(fact);
    }
}

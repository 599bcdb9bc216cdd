package com.kb.server.sm;

import java.util.Vector;

/** The operations of a transaction, in the order they were logged.
  */

public class LogEntry extends Operation {
    private Vector ops;
    LogEntry(Vector ops) {
	super(null);
	this.ops = ops;
    }
    public int length() { return ops.size(); }
    public Operation elementAt(int i) { return (Operation)ops.elementAt(i); }
}

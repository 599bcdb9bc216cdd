package com.kb.server.sm;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** The operations of the open transactions.  A nested transaction's
  * operations go to its parent when it commits; a rollback drops them.
  */

public class Log {
    Hashtable ops = new Hashtable();     // transaction -> Vector of Operations
    Hashtable parents = new Hashtable(); // transaction -> parent

    public void begin(SMTransaction t, SMTransaction parent) {
	ops.put(t, new Vector());
	if (parent != null)
	    parents.put(t, parent);
    }

    Vector ops(SMTransaction t) throws UnbegunTransactionFault {
	Vector v = t == null ? null : (Vector)ops.get(t);
	if (v == null)
	    throw new UnbegunTransactionFault(t);
	return v;
    }

    public void put(SMTransaction t, Operation op) throws StorageManagerFault {
	ops(t).addElement(op);
    }

    /** t's operations, in order, as one LogEntry. */
    public Operation get(SMTransaction t) throws StorageManagerFault {
	return new LogEntry((Vector)ops(t).clone());
    }

    public void commit(SMTransaction t) throws StorageManagerFault {
	Vector v = ops(t);
	SMTransaction parent = (SMTransaction)parents.remove(t);
	if (parent != null) {
	    Vector pv = ops(parent);
	    for (int i = 0; i < v.size(); i++)
		pv.addElement(v.elementAt(i));
	}
	ops.remove(t);
    }

    public void rollback(SMTransaction t) throws StorageManagerFault {
	ops(t);
	ops.remove(t);
	parents.remove(t);
    }

    public boolean isTopLevel(SMTransaction t) {
	return !parents.containsKey(t);
    }

    /** True when no transaction is open. */
    public boolean isEmpty() {
	return ops.isEmpty();
    }

    public Enumeration transactions() {
	return ops.keys();
    }
}

/*
 * Sends knowledge-base edits to an XSB connection: terms whose functor is table, dynamic or index
 * are held in a MicroDB until prepare() replays them, while other terms are asserted or retracted
 * at once. Every call on the connection holds its monitor.
 */
package com.kb.server.sm;

import com.kb.kbddutil.KBProperties;
import com.kb.server.XsbConnection;
import com.kb.xsb.Structure;

import java.util.Enumeration;

/**
 * This engine implements transactional editing using XSB.
 */


class XsbEngine implements Engine {
	
	XsbConnection xsb;
	boolean prepared;

	XsbEngine(XsbConnection xsb) {
		prepared = false;
		this.xsb  = xsb;
		heartbeat = KBProperties.getBoolean("com.kb.heartbeat");
		microdb = new MicroDB();
	}

	boolean heartbeat;

	// Directives held back until the engine is prepared

	private MicroDB microdb;

	// Directives are recorded in microdb until the engine
	// has been prepared; afterwards they are executed immediately.

	public void insert(Object o) {
		if (heartbeat)
			System.out.println(">>>Inserting " + o);
		synchronized(xsb) {
			if (isXSBCommand(o)) {
				if (prepared) {
					xsb.command(o);
				} else {
					microdb.insert(o);
				}
			} else
				xsb.command("assert", o);
		}
	}

	public void delete(Object o) {
		if (heartbeat)
			System.out.println(">>>Deleting " + o);
		synchronized (xsb) {
			if (isXSBCommand(o)) {
				// Before prepare a directive can still be dropped from the queue; once prepared it
				// has already run, so only a warning is printed.
				if (!prepared) {
					microdb.delete(o);
				} else {
					System.err.println("Warning: unable to delete " + o);
				}
			} else
				xsb.command("retract", o);
		}
	}

	public void prepare() {
		prepared = true;
		runMicroDB();
	}

	void runMicroDB() {
		if (microdb.size() > 0) {
			synchronized(xsb) {
				for (Enumeration e = microdb.facts(); e.hasMoreElements(); ) {
					Object o = e.nextElement();
					if (heartbeat)
						System.out.println(">>>Executing " + o);
					xsb.command(o);
				}
			}
			// Clearing after the replay stops a later prepare() call from running the same
			// directives again.
			microdb.clear();
		}
	}

	/**
	 * Only a Structure whose functor is table, dynamic or index counts; e.g. dynamic(p/1) does,
	 * while p(1) is asserted.
	 */
	static boolean isXSBCommand(Object o) {
		if (o instanceof Structure) {
			Object f = ((Structure)o).functor();
			return f.equals("table") || 
				f.equals("dynamic") ||
				f.equals("index");
		}
		return false;
	}
}

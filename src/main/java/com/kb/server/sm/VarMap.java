/*
 * Gives each distinct Variable one RenamedVariable, numbered from zero in first-seen order, reused
 * on repeats.
 */
package com.kb.server.sm;

import com.kb.xsb.Variable;

import java.util.Hashtable;

class VarMap  {
	int n = 0;
	Hashtable map = new Hashtable();
	RenamedVariable map(Variable v) {
		RenamedVariable r = (RenamedVariable)map.get(v);
		if (r == null) {
			r = new RenamedVariable(n++, v);
			map.put(v, r);
		}
		return r;
	}
}

package com.kb.server.sm;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * This engine implements simple retraction and assertion
 * of sentences in a list.  
 */

 

class VectorEngine implements Engine {
	
	ArrayList v = new ArrayList();
	public void insert(Object s) { v.add(s); }
	/**
	 * ArrayList.remove drops only the first equal element, so duplicates remain.
	 */
	public void delete(Object s) { v.remove(s); }
	public void prepare() { }

	Enumeration facts() {
		return new Enumeration() {
			int i = 0;
			public boolean hasMoreElements() {
				return i < v.size();
			}
			public Object nextElement() {
				// Reads the live list, so changes during iteration shift which elements are seen.
				return v.get(i++);
			}
		};
	}
}

/*
 * Key pairing a term's head object with its arity. Two keys are equal and hash alike when both
 * parts match, and foo with arity 2 prints as foo/2.
 */
package com.kb.server.sm;

class StructureHead {
	Object head;
	int arity;
	StructureHead(Object head, int arity) {
	    this.head = head;
	    this.arity = arity;
	}
	public int hashCode() { return head.hashCode() ^ arity; }
	public boolean equals(Object other)
	{
	    if (!(other instanceof StructureHead))
		return false;
	    StructureHead so = (StructureHead)other;
	    return head.equals(so.head) && arity == so.arity;
	}
        
        public String toString() { return head.toString() + "/" + arity; }
    }

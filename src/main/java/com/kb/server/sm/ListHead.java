package com.kb.server.sm;

/** Stands for an array of the given length in a flattened term.
  */
class ListHead {
	int length;
	ListHead(int length) {
	    this.length = length;
	}
	public int hashCode() { return length; }
	public boolean equals(Object other)
	{
	    return other instanceof ListHead && ((ListHead)other).length == length;
	}
}

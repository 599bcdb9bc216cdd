package com.kb.graph;

/*
 * This is thrown if a cycle is found in a place where none is expected.
 */

public class LoopException extends RuntimeException {

    /**
     * Edges of the cycle that was found, in path order.
     */
    public Edge[] loop;

    public LoopException(Edge[] loop) {
	super();
	this.loop = loop;
    }

} // class LoopException

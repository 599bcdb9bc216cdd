/*
 * Unchecked error for graph failures, carrying only a message.
 */
package com.kb.graph;


public class GraphError extends Error {

    public GraphError(String msg) { super(msg); }

}

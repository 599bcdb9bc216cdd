package com.kb.trans.util;

import com.kb.graph.Edge;

/**
 * Simply selects the first edge from the edge array.
 * 
 */
public class FirstES implements EdgeSelector {

	/**
	 * Selects the first edge from the array.
	 */
	public Edge select(Edge[] edges) {
		// Null or empty input gives null. Otherwise the result is index 0, and no other property
		// of the edges is consulted.
		return edges == null || edges.length == 0 ? null : edges[0];
	}
}

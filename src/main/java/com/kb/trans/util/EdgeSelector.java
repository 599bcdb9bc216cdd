package com.kb.trans.util;

import com.kb.graph.Edge;

import java.io.Serializable;

/**
 * Defines a selection strategy for edges.
 * 
 */
public interface EdgeSelector extends Serializable {
	/**
	 * Selects one edge out of a given array of edges.
	 */
	public Edge select(Edge[] edges);
}

/*
 * Finds connected components by running an undirected depth-first search over the whole graph and
 * returning each search tree as one vertex list.
 */
package com.kb.graph;

import java.io.Serializable;
import java.util.ArrayList;

public class CC implements Serializable {

    private GraphView the_graph;

    public CC(GraphView g) {
	the_graph = g;
    }


    public ArrayList[] getCCs() {
	UndirectedDFS dfs = new UndirectedDFS(the_graph);
	dfs.traverse();

	ArrayList[] result = dfs.getDFSTrees();

	dfs = null;

	return result;
    } // getCCs

} // class CC

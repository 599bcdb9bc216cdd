package com.kb.graph;

import com.kb.util.ArrayUtils;

/**
 * Depth First Search which treats the edges of the graph as undirected.
 */

public class UndirectedDFS extends DFS {

    public UndirectedDFS(GraphView g) {
        super(g);
    }

    public Edge[] edgesFor(Vertex v) {
        Edge[] oes = getTheGraph().outEdges(v); // a directed graph search
        Edge[] ies = getTheGraph().inEdges(v); // plus transpose of in edges
        // Each in-edge is turned around so that, like the out-edges, it can be followed away from
        // v.
        for (int i = 0; i < ies.length; i++)
            ies[i] = ies[i].transpose();
        return (Edge[]) ArrayUtils.addUnique(oes, ies);
    }

}

/*
 * Read-only graph contract that graph implementations and searches share. It covers membership
 * tests, edge lookup, adjacency and degree queries, and enumerations of vertices and edges. It
 * also offers structural queries such as path, transpose, roots and leaves, and it lets graph
 * listeners register for graph actions.
 */
package com.kb.graph;

import com.kb.graph.gui.GraphAction;
import com.kb.graph.gui.GraphListener;

import java.io.Serializable;
import java.util.Enumeration;

public interface GraphView extends Serializable {

    public boolean containsVertex(Vertex v);

    public boolean containsEdge(Vertex s, Vertex d);

    public Vertex getVertex(Object o);

    public Edge getEdge(Edge e);

    public Edge getEdge(Vertex u, Vertex v);

    public Vertex[] getInVertices(Vertex v);

    public Vertex[] getAdjs(Vertex u);

    public Edge[] outEdges(Vertex v);

    public int numOfOuts(Vertex v);

    public int numOfIns(Vertex v);

    public boolean isRoot(Vertex v);

    public boolean isLeaf(Vertex v);

    public Edge[] inEdges(Vertex v);

    public Enumeration vertices();

    public Enumeration edges();

    public int sizeOfV();

    public int sizeOfE();

    public boolean isEmptyV();

    public boolean isEmptyE();

    public Edge[] path(Vertex s, Vertex d);

    /* Returns a view of this graph with all edges reversed. */
    public GraphView transpose();

    public Vertex getAnyVertex();

    /* Returns the root vertices of the graph. */
    public Vertex[] roots();

    /* Returns the leaf vertices of the graph. */
    public Vertex[] leaves();

    public Vertex[] sourcesForEdges(Edge[] es);

    public void notifyGL(GraphAction g);

    public void addGraphListener(GraphListener g);

    public void removeGraphListener(GraphListener g);

} // interface GraphView

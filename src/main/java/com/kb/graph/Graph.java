/*
 * Mutable graph contract that extends the read-only GraphView with operations that add, remove and
 * clear vertices and edges.
 */
package com.kb.graph;

import java.io.Serializable;

public interface Graph extends GraphView {

    public boolean containsVertex(Object v);


    public boolean containsEdge(Vertex s, Vertex d);


    public Edge getEdge(Vertex u, Vertex v);


    public Vertex addVertex(Serializable o);


    public Edge addEdge(Edge e);


    public Vertex removeVertex(Vertex v);


    public boolean removeEdge(Edge e);


    public Object removeEdge(Vertex s, Vertex d);


    public boolean removeEdges(Vertex s);


    public void clear();


    public void reindex();

} // interface Graph

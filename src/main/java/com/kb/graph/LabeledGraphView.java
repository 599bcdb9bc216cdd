package com.kb.graph;

/**
 * An edge is identified by source, destination and label, so several edges may join the same pair
 * of vertices.
 */
public interface LabeledGraphView extends GraphView {


    public boolean containsLEdge(Vertex s, Vertex d, Object l);
    

    public LEdge getLEdge(Vertex s, Vertex d, Object l);


    public LEdge[] getEdgesWithLabel(Object l);


    public LEdge[] outEdgesWithLabel(Vertex v, Object l);

    public LEdge[] inEdgesWithLabel(Vertex v, Object l);


    public LEdge[] inLEdges(Vertex v);


    public LEdge[] outLEdges(Vertex v);

    /* Returns the edges of p in order, each followed by the other
       edges between the same two vertices that carry a different
       label.
    */ 
    public LEdge[] fillOutPath(LEdge[] p);

} // interface LabeledGraphView

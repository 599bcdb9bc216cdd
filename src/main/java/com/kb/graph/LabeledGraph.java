/*
 * Mutable counterpart of LabeledGraphView that adds and removes vertices and labelled edges, each
 * edge named by source, destination and label.
 */
package com.kb.graph;

import java.io.Serializable;

public interface LabeledGraph extends LabeledGraphView {

    public boolean containsVertex(Object v);
    
    public Vertex addVertex(Serializable o);
    
    public Vertex removeVertex(Vertex v);
    
    public Object removeLEdge(Vertex s, Vertex d, Object l);
    
    public LEdge addLEdge(Vertex s, Vertex d, Serializable l);
    
    public void reindex();

} // interface LabeledGraph

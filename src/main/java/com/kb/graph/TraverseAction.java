package com.kb.graph;

import java.io.Serializable;

/**
 * Graph Traversal actions to be applied on vertices and/or on edges. Different
 * traversal sets may be applied on either the edges or the vertices only or
 * both. Post ("finished") vertex actions, pre ("entering") vertex actions and
 * edge actions may be different or not.
 */
public interface TraverseAction extends Serializable {
    /**
     * Search sends pre and post vertex actions through call(Vertex) and edge actions through
     * call(Edge); implementations supply both, even if one is empty.
     */
    public void call(Vertex v);

    public void call(Edge e);

}

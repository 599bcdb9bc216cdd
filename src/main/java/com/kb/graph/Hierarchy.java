/*
 * Contract for a hierarchy of vertices in which edges are added and removed as parent links.
 * Vertices are queried as parents, children, ancestors and descendants, with upper-bound queries
 * over vertex sets.
 */
package com.kb.graph;

import java.io.Serializable;

public interface Hierarchy extends GraphView {

    public Vertex addVertex(Serializable o);

    public Vertex removeVertex(Vertex v);

    public Edge addParent(Vertex s, Vertex d);

    public Edge removeParent(Vertex s, Vertex d);

    public Vertex[] parents(Vertex v);

    public Vertex[] children(Vertex v);

    public Vertex[] ancestors(Vertex v);

    public Vertex[] descendants(Vertex v);

    public boolean hasAncestor(Vertex s, Vertex d);

    public boolean hasParent(Vertex s, Vertex d);

    public Vertex lub(Vertex[] v);

    public Vertex[] minimalUBs(Vertex[] vs);

    public int preComputeAncestors();

    public Vertex[] filterSupers(Vertex[] vs);

    public void reindex();

} // interface Hierarchy

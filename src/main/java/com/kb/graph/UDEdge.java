package com.kb.graph;

/**
 * Undirected edges are used for undirected graphs.
 */
public class UDEdge extends Edge {

    /**
     * Create a undirected edge between the given source and target vertices.
     */
    public UDEdge(Vertex src_node, Vertex trgt_node) {
        super(src_node, trgt_node);
    }

    /**
     * An undirected edge has no direction to flip, so the same object is returned with src and dst
     * unchanged.
     */
    public Edge transpose() {
        return this;
    }

    /**
     * Two undirected edges are equal if the first end vertex (arbitrarily
     * named as "source") of this edge and of the other edge is the same or if
     * this edge's source vertex is the same as the second end of the other edge
     * and this edge's second end is the same as the other edge's source vertex.
     */
    public boolean equals(Object o) {
        // Equality ignores orientation: an edge (a,b) equals an edge (b,a).
        if (o == this)
            return true;
        else if (o instanceof UDEdge) {
            Vertex src1 = src(), trgt1 = dst();
            Vertex src2 = ((UDEdge) o).src(), trgt2 = ((UDEdge) o).dst();
            return (src1.equals(src2) && trgt1.equals(trgt2))
                    || (src1.equals(trgt2) && trgt1.equals(src2));
        } else
            return false;
    }

}

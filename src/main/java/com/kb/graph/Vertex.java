package com.kb.graph;

import java.io.Serializable;

/**
 * Vertexes are identified/equated with their labels. User is responsible for
 * providing a unique identifier for a vertex.
 */

public class Vertex implements Serializable {
    protected Serializable label;

    /**
     * A null label is rejected because equals, hashCode and toString all call label directly.
     */
    public Vertex(Serializable l_) {
        label = l_;
        if (label == null) throw new GraphError("a null label given");
    }

    public Object getLabel() {
        return label;
    }

    public Object label() {
        return label;
    }

    /**
     * Changing the label changes equals and hashCode, so a vertex already used as a key, for
     * example in Search.stats, can no longer be found there.
     */
    public void setLabel(Serializable x) {
        label = x;
    }

    /**
     * Comparison by label.
     */
    public boolean equals(Object o) {
        if (o instanceof Vertex) {
            return (label.equals(((Vertex) o).getLabel()));
        } else
            return false;
    }

    public int hashCode() {
        return label.hashCode();
    }

    public String toString() {
        return label.toString();
    }

}

/*
 * Holds an immutable directed edge between two vertices, and several accessors return the same
 * endpoint under different names.
 */
package com.kb.graph;

import java.io.Serializable;

public class Edge implements Serializable {

    private final Vertex the_src;
    private final Vertex the_dst;

    public Edge(Vertex s, Vertex d) {
	the_src = s;
	the_dst = d;
    }

    public Vertex src() { 
	return the_src; 
    } 


    public Vertex getSrc() { 
	return the_src; 
    } 


    public Vertex dst() { 
	return the_dst; 
    } 


    public Vertex dest() { 
	return the_dst; 
    } 


    public Vertex getDest() { 
	return the_dst; 
    } 


    public Vertex getDst() { 
	return the_dst; 
    } 


    /**
     * Always builds a plain Edge, so a subclass such as LEdge loses its label when transposed.
     */
    public Edge transpose() {
	return new Edge(the_dst, the_src);
    }


    public boolean equals(Object e) {
	if (e == this) return true;
	return (e instanceof Edge) &&
	    (the_src.equals(((Edge)e).src())) &&
	    (the_dst.equals(((Edge)e).dst()));
    } // equals

    /**
     * Uses only the source, so all edges leaving one vertex share a hash code, while equal edges
     * still hash alike.
     */
    public int hashCode() {
	return the_src.hashCode();
    }

    public String toString() {
	StringBuffer buf = new StringBuffer();
	buf.append("(").append(the_src).append(", ").append(the_dst)
	    .append(")");
	return buf.toString();
    }

} // class Edge

/*
 * Labelled edge with a mutable double weight. The shorter constructors default the label to the
 * empty string and the weight to 0.
 */
package com.kb.graph;

import java.io.Serializable;

public class LWEdge extends LEdge {

    protected double weight;

    public LWEdge(Vertex s, Vertex d) {
	this(s, d, "");
    } // LWEdge

    public LWEdge(Vertex s, Vertex d, Serializable lab) {
	this(s, d, lab, 0);
    } // LWEdge

    public LWEdge(Vertex s, Vertex d, Serializable lab, double weight) {
	super(s, d, lab);
	this.weight = weight;
    } // LWEdge


    public double getWeight() { return weight; }

    public void setWeight(double w) { weight = w; }

    /**
     * hashCode still depends only on the source, so setWeight never changes an edge's hash code,
     * though it does change equality.
     */
    public boolean equals(Object e) {
	return (e instanceof LWEdge) && 
	    super.equals(e) && 
	    getWeight() == ((LWEdge)e).getWeight();
    } // equals

    public String toString() {
	StringBuffer buf = new StringBuffer();
	buf.append("(").append(getSrc()).append(", ").append(getDest())
	    .append(", ")
	    .append(getLabel()).append(", ").append(getWeight())
	    .append(")");
	return buf.toString();
    } // toString

} // class LWEdge

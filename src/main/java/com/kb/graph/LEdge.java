/*
 * Edge carrying an immutable Serializable label. Equality needs equal endpoints and equal labels,
 * and static helpers filter edge arrays by label and collect their labels.
 */
package com.kb.graph;

import com.kb.util.ArrayUtils;

import java.io.Serializable;

public class LEdge extends Edge {

    private final Serializable the_lab;

    public LEdge(Vertex s, Vertex d, Serializable l) {
	super(s, d);
	the_lab = l;
    }

    public Object getLabel() {
	return the_lab;
    }

    public Object label() {
	return the_lab;
    }

    /**
     * The hashCode inherited from Edge stays consistent here, since LEdges that are equal also
     * have equal sources.
     */
    public boolean equals(Object e) {
	return (e instanceof LEdge) && 
	    super.equals(e) && 
	    the_lab.equals(((LEdge)e).getLabel());
    }

    public String toString() {
	StringBuffer buf = new StringBuffer();
	buf.append("(").append(getSrc()).append(", ").append(getDest())
	    .append(", ")
	    .append(getLabel()).append(")");
	return buf.toString();
    }

    /**
     * Fills a full-length buffer and then trims it to the match count. For labels [x, y, x] and l
     * = x, the result holds the first and third edges.
     */
    public static final LEdge[] withLabel(LEdge[] es, Object l) {
	LEdge[] temp = new LEdge[es.length];
	int num = 0;

	for (int j=0; j<es.length; j++) {
	    if (es[j].getLabel().equals(l)) {
		temp[num++] = es[j];
	    }
	} // for j

	LEdge[] result = new LEdge[num];
	System.arraycopy(temp, 0, result, 0, num);
	return result;
    } // withLabel

    /**
     * The running count comes back from setUnique after each label, and only that many slots are
     * copied into the result.
     */
    public static final Object[] labels(LEdge[] es) {
	Object[] temp = new Object[es.length];
	int num = 0;

	for (int j=0; j<es.length; j++) {
	    num = ArrayUtils.setUnique(temp, num, es[j].getLabel());
	} // for j

	Object[] result = new Object[num];
	System.arraycopy(temp, 0, result, 0, num);
	return result;
    }

} // class LEdge

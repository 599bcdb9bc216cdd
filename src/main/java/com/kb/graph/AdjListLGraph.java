/*
 * Adds edge labels to an adjacency-list graph, so that several edges with different labels can
 * join the same two vertices. Each query starts from the parent's edge arrays or edge enumeration
 * and then filters them by destination and label. Lookups by source, destination and label scan
 * the source's out-edges, so their cost grows with out-degree. Removal first finds the exact
 * labelled edge and then hands it to the parent's removeEdge.
 */
package com.kb.graph;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

public class AdjListLGraph extends AdjListGraph implements LabeledGraph {

    public AdjListLGraph() { }

    public AdjListLGraph(int initVSize, int initESize) {
	super(initVSize, initESize);
    }

    public boolean containsLEdge(Vertex s, Vertex d, Object l) {
	// The cast assumes every stored edge is an LEdge; a plain Edge added through addEdge would
	// make this throw ClassCastException.
	Edge[] out = outEdges(s);
	for (int j=0; j<out.length; j++) {
	    if (out[j].getDest().equals(d) &&
		((LEdge)out[j]).getLabel().equals(l))
		return true;
	} // for

	return false;
    }

    /**
     * Returns the removed edge, or null when no edge has that source, destination and label.
     */
    public Object removeLEdge(Vertex s, Vertex d, Object l) {
	LEdge le = getLEdge(s,d,l);
	if (le != null) super.removeEdge(le);
	return le;
    }


    public LEdge addLEdge(Vertex s, Vertex d, Serializable l) {
	LEdge es = (LEdge)super.addEdge(new LEdge(s,d,l));
	return es;
    }

    /**
     * Returns the first match in list order, or null when none matches.
     */
    public LEdge getLEdge(Vertex s, Vertex d, Object l) {
	ArrayList out = (ArrayList)EO.get(s);
	int L = out.size();

	for (int j=0; j<L; j++) {
	    LEdge junk = (LEdge)out.get(j);
	    if (junk.dst().equals(d) && junk.getLabel().equals(l)) {
		return junk;
	    }
	} // for

	return null;
    }

    /**
     * Walks every edge of the graph; the result is an empty array, not null, when no label
     * matches.
     */
    public LEdge[] getEdgesWithLabel(Object l) {
	ArrayList list = new ArrayList();
	Enumeration e = edges();
	while (e.hasMoreElements()) {
	    LEdge junk = (LEdge)e.nextElement();
	    if (junk.getLabel().equals(l))
		list.add(junk);
	} // while

	LEdge[] result = new LEdge[list.size()];
	list.toArray(result);
	return result;
    } // getEdgesWithLabel

    public LEdge[] outEdgesWithLabel(Vertex v, Object l) {
	Edge[] tmp = super.outEdges(v);
	LEdge[] t2 = new LEdge[tmp.length];
	// The copy turns the Edge[] into the LEdge[] that withLabel takes; arraycopy throws
	// ArrayStoreException for any element that is not an LEdge.
	System.arraycopy(tmp, 0, t2, 0, t2.length);
	return LEdge.withLabel(t2, l);
    } // outEdgesWithLabel


    public LEdge[] inEdgesWithLabel(Vertex v, Object l) {
	Edge[] tmp = super.inEdges(v);
	LEdge[] t2 = new LEdge[tmp.length];
	System.arraycopy(tmp, 0, t2, 0, t2.length);
	return LEdge.withLabel(t2, l);
    } // inEdgesWithLabel

    public LEdge[] inLEdges(Vertex v) {
	Edge[] tmp = inEdges(v);
	LEdge[] result = new LEdge[tmp.length];
	System.arraycopy(tmp, 0, result, 0, result.length);
	return result;
    } // inLEdges

    public LEdge[] outLEdges(Vertex v) {
	Edge[] tmp = outEdges(v);
	LEdge[] result = new LEdge[tmp.length];
	System.arraycopy(tmp, 0, result, 0, result.length);
	return result;
    } // outLEdges

    /**
     * For p = [(a,b,x)], where the graph also holds (a,b,y), the result is [(a,b,x), (a,b,y)]; an
     * edge whose label equals that of p[j] is never added a second time.
     */
    public LEdge[] fillOutPath(LEdge[] p) {
	ArrayList list = new ArrayList(p.length * 2);

	for (int j=0; j<p.length; j++) {
	    list.add(p[j]);
	    Vertex s = p[j].src();
	    Vertex d = p[j].dst();
	    Object  l = p[j].getLabel();
	    LEdge[] out = outLEdges(s);
	    for (int k=0; k<out.length; k++) {
		if (out[k].dst().equals(d) && 
		    !out[k].getLabel().equals(l))
		    list.add(out[k]);
	    } // for
	} // for

	LEdge[] result = new LEdge[list.size()];
	list.toArray(result);
	return result;
    } // fillOutPath

} // class AdjListLGraph

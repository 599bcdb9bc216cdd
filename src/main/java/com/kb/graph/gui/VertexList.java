package com.kb.graph.gui;

import com.kb.graph.Vertex;
import com.kb.util.gui.JObjList;

/**
 * <p>convenience class used to build a list of vertices.</p>
 * 
 */

public class VertexList extends JObjList {

	/**
	 * default behavior is an empty list
	 */
	public VertexList() { this(5); }

	/**
	 * builds an empty list of vertices
	 */
	public VertexList(int w) { this(new Vertex[0], w); }

	/**
	 * builds a vertex list from a description
	 * involving an array of vertices
	 */
	public VertexList(Vertex[] vs, int w) {
		// w is passed straight to JObjList; vertices are added in array order.
		super(w);
		for (int i=0; i<vs.length; ++i)
			add(vs[i]);
	}

	/**
	 * adds a vertex to this list
	 */
	public void addVertex(Vertex v) { add(v); }

	/**
	 * fetches a vertex
	 */
	public Vertex getVertex(int i) { return((Vertex)get(i)); }

	/**
	 * removes a vertex
	 */
	public void removeVertex(int i) { delete(i); }

	/**
	 * assuming that this list handles multiple selections,
	 * returns an array containing all vertices that correspond to
	 * the current selections.
	 */
	public Vertex[] getSelectedVertices() {
		Object[] objs = getSelectedObjects();
		Vertex[] vs = new Vertex[objs.length];
		// Throws ArrayStoreException if any selected object is not a Vertex.
		System.arraycopy(objs, 0, vs, 0, objs.length);
		return(vs);
	}

	/**
	 * assuming that this list handles single selections, returns
	 * the single current selection: null means no selection
	 */
	public Vertex getSelectedVertex() {
    Object obj = getSelectedObject();
		// A null selection passes through the cast as null; any other non-Vertex object throws
		// ClassCastException.
		return((Vertex)obj);
	}
}

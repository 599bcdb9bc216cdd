package com.kb.graph.gui;

import com.kb.graph.Vertex;
import com.kb.util.gui.JObjListSelector;

/**
 * <p>handy widget for selecting from a set of vertices</p>
 * 
 */

public class VertexSelector extends JObjListSelector {

	//---------------
	// ctors
	//---------------

	/**
	 * builds an empty selector
	 */
	public VertexSelector() { this(new VertexList(5)); }

	/**
	 * builds an empty selector in multiple selection mode
	 * with a select-all button
	 */
	public VertexSelector(boolean multiple) {
		// Starts from the empty default list, then switches it to multiple mode and shows the
		// select-all button.
		this();
		getTheList().setMultipleMode(true);
		showSelAllB(true);
	}

	/**
	 * builds a vertex selector around the given vertex list
	 */
	public VertexSelector(VertexList vl) { super(vl); }

	//---------------
	// access
	//---------------

	/**
	 * invokes the list method of same name
	 */
	public Vertex[] getSelectedVertices() {
		// The casts in this class rely on the underlying list being a VertexList, as every
		// constructor here supplies.
		return(((VertexList)getTheList()).getSelectedVertices());
	}

	/**
	 * invokes the list method of same name
	 */
	public Vertex getSelectedVertex() {
		return(((VertexList)getTheList()).getSelectedVertex());
	}

	/**
	 * returns the underlying vertex list
	 */
	public VertexList getVList() { return((VertexList)getTheList()); }

	/**
	 * invokes the list method of same name
	 */
	public void addVertex(Vertex v) {
		((VertexList)getTheList()).addVertex(v);
	}
}

package com.kb.graph;

import com.kb.util.Queue;

import java.util.Enumeration;

/*
 * Breadth-first search.
 *
 * A non-zero 'limit' bounds the search depth.  When 'traverse'
 * (as opposed to 'traverseReachable') is used, no limit applies.
 *
 * Colors: 0 = unvisited, 1 = queued, 2 = done.
 */

public class BFS extends Search {

    public BFS(GraphView g) {
	super(g);
    } // BFS


    public void traverse(Vertex s) {
	Vertex[] vs = null;
	initSearch();

	// The search from s goes first; every vertex still unvisited afterwards starts a new search,
	// so the whole graph is covered.
	taux(s, null, 0);

	Enumeration e = vertices();
	while (e.hasMoreElements()) {
	    Vertex v = (Vertex)e.nextElement();
	    if (getColor(v) == 0) {
		if (taux(v, null, 0)) return;
	    } // if
	} // while
    } // traverse

    public boolean traverseReachable(Vertex s, Vertex d, int limit) {
	// Existing search state is kept, so repeated calls share colors and parent edges.
	if (stats == null) initSearch();

	// A self-loop on s reaches d = s at once and becomes s's parent edge.
	if ((d != null) && 
	    (s.equals(d)) && 
	    the_graph.containsEdge(s,d)) {
	    setParentEdge(s, the_graph.getEdge(s, d));
	    setColor(s, 1);
	    return true;
	}

	return taux(s, d, limit);
    } // traverseReachable

    private boolean taux(Vertex s, Vertex d, int limit) {
	Object marker = new Object();
	int count = 0;

	Queue q = new Queue(the_graph.sizeOfV());
	setColor(s, 1);
	q.add(s);
	// With limit 2, edges leaving depths 0 and 1 are examined, so d can be found at depth 2 at
	// most.
	if (limit != 0)
	    q.add(marker);
	  // the marker separates depth levels; it is compared by identity

	while (!q.isEmpty()) {
	    if (limit != 0) {
		if (q.peek() == marker) {
		    // remove marker from q
		    q.next();
		    // If the marker was the last entry, every level has been expanded.
		    if (q.isEmpty()) break;  // nothing left
		    count++;
		    if (count >= limit) return false;
		    q.add(marker);
		} // if
	    }

	    Vertex u = (Vertex)(q.next()); 
	    do_pre_ta(u);

	    Edge[] out = edgesFor(u);


	    for (int j=0; j<out.length; j++) {
		do_ta(out[j]);

		Vertex w = out[j].dst();
		// d is tested before its color, so it is found even if already visited; the first edge
		// into it wins.
		if ((d != null) && w.equals(d)) {
		    setParentEdge(w, out[j]);
		    return true;
		}

		if (getColor(w) == 0) {
		    setColor(w, 1);

		    // the parent edge is set before the vertex is queued
		    setParentEdge(w, out[j]);  
	   
		    q.add(w);
		}
	    } // for

	    setColor(u, 2);

	    do_post_ta(u);
	}

	return false;
    } // taux


} // class BFS

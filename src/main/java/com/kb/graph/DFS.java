package com.kb.graph;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Stack;

/*
 * Depth-first search.
 *
 * Each vertex gets a finish time, and each vertex the search starts
 * from roots a DFS tree (the vertices in the order they were
 * discovered).  The edge action is called on each edge before its
 * destination is looked at, so it can find back edges by a GREY
 * destination.  The search keeps its own stack, as dependency graphs
 * can be deep.
 *
 * Colors: WHITE = unvisited, GREY = on the stack, BLACK = finished.
 */

public class DFS extends Search {

    // set in hardInit, which Search's constructor calls
    private int time;
    private ArrayList trees;

    public DFS(GraphView g) {
	super(g);
    } // DFS


    public void hardInit() {
	super.hardInit();
	time = 0;
	trees = new ArrayList();
    } // hardInit


    public void initSearch() {
	super.initSearch();
	time = 0;
	trees = new ArrayList();
    } // initSearch


    public void traverse(Vertex s) {
	initSearch();

	if (s != null)
	    traverseReachable(s, null, WHITE);

	Enumeration e = vertices();
	while (e.hasMoreElements()) {
	    Vertex v = (Vertex)e.nextElement();
	    if (isWhite(v))
		traverseReachable(v, null, WHITE);
	} // while
    } // traverse


    /**
     * Visits v and then, depth first, every vertex reachable from it
     * that has the given color; the colors of earlier searches are
     * kept.  The visited vertices form a new DFS tree.
     *
     * @return true as soon as an edge into d is traversed
     */
    public boolean traverseReachable(Vertex v, Vertex d, int color) {
	if (getColor(v) != color) return false;

	ArrayList tree = new ArrayList();
	trees.add(tree);

	Stack stack = new Stack();
	stack.push(discover(v, tree));

	while (!stack.isEmpty()) {
	    Frame f = (Frame)stack.peek();

	    if (f.next >= f.out.length) {
		stack.pop();
		setColor(f.u, BLACK);
		((DVStat)getVStat(f.u)).finish = ++time;
		do_post_ta(f.u);
		continue;
	    }

	    Edge e = f.out[f.next++];
	    do_ta(e);

	    Vertex w = e.dst();
	    if ((d != null) && w.equals(d)) {
		setParentEdge(w, e);
		return true;
	    }

	    if (getColor(w) == color) {
		setParentEdge(w, e);
		stack.push(discover(w, tree));
	    }
	} // while

	return false;
    } // traverseReachable


    private Frame discover(Vertex u, ArrayList tree) {
	setColor(u, GREY);
	tree.add(u);
	do_pre_ta(u);
	return new Frame(u, edgesFor(u));
    } // discover


    /**
     * Returns the DFS trees of the last search, in the order they
     * were started.
     */
    public ArrayList[] getDFSTrees() {
	ArrayList[] result = new ArrayList[trees.size()];
	trees.toArray(result);
	return result;
    } // getDFSTrees


    /**
     * Returns the finish time of v in the last search, 0 if v was not
     * finished.
     */
    public int getFinish(Vertex v) {
	return ((DVStat)getVStat(v)).finish;
    } // getFinish


    protected VStat build_vstat() {
	return new DVStat();
    }


    public class DVStat extends VStat {
	public int finish;

	public void clearVStat() {
	    super.clearVStat();
	    finish = 0;
	}
    } // DVStat


    // a vertex on the stack and the next of its edges to follow
    private static class Frame {
	final Vertex u;
	final Edge[] out;
	int next = 0;

	Frame(Vertex u, Edge[] out) {
	    this.u = u;
	    this.out = out;
	}
    } // Frame

} // class DFS

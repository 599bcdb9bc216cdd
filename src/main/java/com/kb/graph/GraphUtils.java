/*
 * Prints graphs as text to a writer or stream. It can print vertex and edge lists, the in- and
 * out-edge enumerations of an adjacency-list graph, or an indented tree of a rooted graph. The
 * tree view drives a DFS whose traverse action prints each edge's destination.
 */
package com.kb.graph;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

public class GraphUtils {

    public static void printPath(Edge[] path, PrintWriter out) {
	for (int j=0; j<path.length; j++)
	    out.println(path[j]);
    }

    public static void printGraph(GraphView g) {
	printGraph(g, new PrintWriter(System.out, true));
    }


    public static void printGraph(GraphView g, PrintWriter out) {
	out.println("Vertices:");
	Enumeration evs = g.vertices();
	while (evs.hasMoreElements()) {
	    out.println(evs.nextElement());
	}

	out.println("\nEdges:");
	Enumeration ees = g.edges();
	while (ees.hasMoreElements()) {
	    out.println(ees.nextElement());
	}
	
	out.println();
    }


    public static void printGraphInOut(AdjListGraph g, PrintWriter out) {
	out.println("Vertices:");
	Enumeration evs = g.vertices();
	while (evs.hasMoreElements()) {
	    out.println(evs.nextElement());
	}

	out.println("\nEdges:");
	Enumeration ees = g.edges();
	while (ees.hasMoreElements()) {
	    out.println(ees.nextElement());
	} // while

	out.println("\nIn Edges:");
	ees = g.allInEdges();
	while (ees.hasMoreElements()) {
	    out.println(ees.nextElement());
	} // while

	out.println("\nOut Edges:");
	ees = g.allOutEdges();
	while (ees.hasMoreElements()) {
	    out.println(ees.nextElement());
	} // while
    } // printGraphInOut

    public static void printRootedGraph(GraphView g) {
	printRootedGraph(g, System.out, '.');
    }

    public static void 
    printRootedGraph(final GraphView g, final PrintStream out, 
		     final char indentChar) {
	// Capacity one above the vertex count with load factor 1.0 lets an entry for every vertex fit
	// without rehashing.
	final Hashtable depths = new Hashtable(g.sizeOfV()+1, 1.0F);
	final DFS dfs = new DFS(g);

	dfs.setTraverseAction(new TraverseAction() {
	    public void call(Edge e) {
		Vertex v = e.dst();
		// The source always has a depth entry, because it is either a root set below or a
		// destination recorded earlier while still white.
		int depth = ((Integer)depths.get(e.src())).intValue() + 1;
		Integer depthObj = new Integer(depth);

		// Depth is recorded only on the first visit. A vertex reached again is printed again at
		// the new edge's depth, but its stored depth keeps the first value.
		if (dfs.isWhite(v))
		    depths.put(v, depthObj);

		String representation = v.toString();
		// Example: a root r at depth 0 and an edge r->a give depth 1, so "." precedes a; a further
		// edge a->b prints b after "..".
		StringBuffer str = new StringBuffer(depth + representation.length());
		for (int j=1; j<=depth; j++)
		    str.append(indentChar);
		str.append(representation);
		out.println(str.toString());
	    }

	    public void call(Vertex v) { }
	});

	Vertex[] rs = g.roots();

	// The search state is set up once for all roots and not reset between them.
	dfs.initSearch();
	for (int j=0; j<rs.length; j++) {
	    depths.put(rs[j], new Integer(0));
	    out.println(rs[j].toString());

	    dfs.traverseReachable(rs[j], null);
	} // for j
    } // printRootedGraph

} // class GraphUtils

/*
 * Builds an 18-vertex directed graph with two self-loops and several cycles, prints it, and runs a
 * breadth-first Search over it. Printing actions for vertex entry, vertex exit and each edge are
 * installed before a traversal from n1 and a reachable(n1) call. SCC is then run on the same
 * graph, and n4 is removed from a graph built from g, after which both graphs are printed side by
 * side.
 */
package com.kb.graph.drivers;

import com.kb.graph.AdjListGraph;
import com.kb.graph.BFS;
import com.kb.graph.Edge;
import com.kb.graph.Graph;
import com.kb.graph.GraphUtils;
import com.kb.graph.SCC;
import com.kb.graph.Search;
import com.kb.graph.TraverseAction;
import com.kb.graph.Vertex;
import com.kb.util.ArrayUtils;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Tests of the graph handling capabilities of the package at a very basic
 * level.
 */

public class Driver {

    public static void main(String[] args) {
        final AdjListGraph g = new AdjListGraph();

        Vertex n1, n2, n3, n4, n5, n6, n7, n8, n9, n10, n11, n12, n13, n14, n15, n16, n17, n18;
        n1 = g.addVertex("n1");
        n2 = g.addVertex("n2");
        n3 = g.addVertex("n3");
        n4 = g.addVertex("n4");
        n5 = g.addVertex("n5");
        n6 = g.addVertex("n6");
        n7 = g.addVertex("n7");
        n8 = g.addVertex("n8");
        n9 = g.addVertex("n9");
        n10 = g.addVertex("n10");
        n11 = g.addVertex("n11");
        n12 = g.addVertex("n12");
        n13 = g.addVertex("n13");
        n14 = g.addVertex("n14");
        n15 = g.addVertex("n15");
        n16 = g.addVertex("n16");
        n17 = g.addVertex("n17");
        n18 = g.addVertex("n18");

        // an SCC example
        g.addEdge(new Edge(n1, n2));
        g.addEdge(new Edge(n1, n3)); // note that there are two edges coming into
        // n3 and one coming out of it
        g.addEdge(new Edge(n2, n2));
        // With n2 to n3, n3 to n4 and n4 to n2, plus the pair between n2 and n4, vertices n2, n3
        // and n4 can all reach each other, while n1 has no incoming edge at all.
        g.addEdge(new Edge(n2, n3));
        g.addEdge(new Edge(n2, n4));
        g.addEdge(new Edge(n4, n2));
        g.addEdge(new Edge(n3, n4));
        // These links run one way: n4 leads to n5, n5 into the cycle n6, n7, n8, and nothing leads
        // back out of that cycle.
        g.addEdge(new Edge(n4, n5));
        g.addEdge(new Edge(n5, n6));
        g.addEdge(new Edge(n6, n7));
        g.addEdge(new Edge(n7, n8));
        g.addEdge(new Edge(n8, n6));

        // n9 and n10 point at each other; the chain n10, n11, n12, n13 leaves that pair and never
        // returns.
        g.addEdge(new Edge(n9, n10));
        g.addEdge(new Edge(n10, n9));
        g.addEdge(new Edge(n10, n11));
        g.addEdge(new Edge(n11, n12));
        g.addEdge(new Edge(n12, n13));

        // n14 has only a self-loop, and n15 to n18 form a four-vertex cycle with no edge to any
        // other vertex.
        g.addEdge(new Edge(n14, n14));
        g.addEdge(new Edge(n15, n16));
        g.addEdge(new Edge(n16, n17));
        g.addEdge(new Edge(n17, n18));
        g.addEdge(new Edge(n18, n15));

        System.out.println("Graph looks like:");
        GraphUtils.printGraph(g, new PrintWriter(System.out, true));
        // The Search constructor fills stats with a fresh VStat for every vertex of g, so the next
        // printout shows each vertex as "<null,0>": no parent edge and colour WHITE.
        Search bfs = new BFS(g);

        System.out.println(new StringBuffer("The bfs:\n").append(bfs));
        final Vertex start = n1;
        ((Search) bfs).setPostTA(new TraverseAction() {
            public void call(Edge e) {
            }

            // Post actions are handed vertices, so only this callback prints; the edge callback
            // stays empty.
            public void call(Vertex v) {
                System.out.println(new StringBuffer("post: ").append(v));
            }
        });

        ((Search) bfs).setPreTA(new TraverseAction() {
            public void call(Edge e) {
            }

            public void call(Vertex v) {
                System.out.println(new StringBuffer("pre: ").append(v));
            }
        });

        // print each traversed edge
        ((Search) bfs).setTraverseAction(new TraverseAction() {
            public void call(Edge e) {
                System.out.println(new StringBuffer("ta: ").append(e));
            }

            public void call(Vertex v) {
            }
        });

        System.out.println(new StringBuffer("traversing from ").append(start));
        ((Search) bfs).traverse(n1);
        System.out.println(new StringBuffer("reachable from ").append(n1));
        // reachable swaps in its own edge action that records each traversed edge's target and
        // clears the pre and post actions, restoring all three in a finally block, so no pre:,
        // post: or ta: lines appear here; n1 can be listed only if a traversed edge ends in it,
        // and no edge of g does.
        ArrayUtils.printArray(((Search) bfs).reachable(n1));

        System.out.println("\nSCC test...");
        ArrayList[] sccs = (new SCC(g).getSCCs());
        System.out.println("The SCCs: ");
        ArrayUtils.printArray(sccs);

        System.out.println("cloneing...");
        Graph cloneg = (Graph) new AdjListGraph(g);
        System.out.println(new StringBuffer("\nremoving ").append(n4));
        cloneg.removeVertex(n4);
        System.out.println("\nClone looks like:");
        GraphUtils.printGraph(cloneg, new PrintWriter(System.out, true));
        System.out.println("\nOriginal Graph looks like:");
        GraphUtils.printGraph(g, new PrintWriter(System.out, true));
    }
}

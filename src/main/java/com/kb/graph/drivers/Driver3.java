/*
 * Builds a small directed graph shaped as a tree rooted at n1, prints it, removes vertex n4 and
 * prints it again so the two listings can be compared. Vertices are added before the edges that
 * join them, and the same graph object is printed before and after the removal.
 */
package com.kb.graph.drivers;

import com.kb.graph.AdjListGraph;
import com.kb.graph.Edge;
import com.kb.graph.GraphUtils;
import com.kb.graph.Vertex;

import java.io.PrintWriter;

public class Driver3 {
    public static void main(String[] args){
        AdjListGraph ag = new AdjListGraph();
        Edge edge = null;
        
        Vertex n1 = ag.addVertex("n1");
        Vertex n2 = ag.addVertex("n2");
        Vertex n3 = ag.addVertex("n3");
        Vertex n4 = ag.addVertex("n4");
        Vertex n5 = ag.addVertex("n5");
        Vertex n6 = ag.addVertex("n6");
        Vertex n7 = ag.addVertex("n7");
        Vertex n8 = ag.addVertex("n8");
        Vertex n9 = ag.addVertex("n9");
        Vertex n10 = ag.addVertex("n10");
        Vertex n11 = ag.addVertex("n11");
        Vertex n12 = ag.addVertex("n12");
        Vertex n13 = ag.addVertex("n13");
        // Each edge runs from parent to child, giving n1 two children, n2 and n4 two each, and a
        // chain n4, n8, n10 down to leaves n12 and n13.
        ag.addEdge(edge = new Edge(n1, n2));
        ag.addEdge(edge = new Edge(n1, n3));
        ag.addEdge(edge = new Edge(n2, n4));
        ag.addEdge(edge = new Edge(n2, n5));
        ag.addEdge(edge = new Edge(n3, n6));
        ag.addEdge(edge = new Edge(n3, n7));
        ag.addEdge(edge = new Edge(n4, n8));
        ag.addEdge(edge = new Edge(n4, n9));
        ag.addEdge(edge = new Edge(n8, n10));
        ag.addEdge(edge = new Edge(n8, n11));
        ag.addEdge(edge = new Edge(n10, n12));
        ag.addEdge(edge = new Edge(n10, n13));
        
        System.out.println("Graph looks like:");
        // The writer is built with auto-flush on, so each printed line reaches System.out
        // immediately.
        GraphUtils.printGraph(ag, new PrintWriter(System.out, true));
        
        System.out.println("\nremoving " + n4);
        // n4 has a parent (n2) and children (n8, n9), so the second listing shows what removal
        // does to the edges and descendants around an inner vertex.
        ag.removeVertex(n4);
        
        System.out.println("\nGraph looks like:");
        GraphUtils.printGraph(ag, new PrintWriter(System.out, true));
    }
}

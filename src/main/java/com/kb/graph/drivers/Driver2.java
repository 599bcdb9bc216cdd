/*
 * Builds a 40-vertex hierarchy as two separate rooted structures, n1 above n2 to n20 and n21 above
 * n22 to n40, where in the second one n25 and n27 each get two parents. It prints the hierarchy,
 * then asks for the ancestors of every leaf, the minimal upper bounds of n25 and n27, and the lub
 * of two and of three vertices. The same queries run twice, first after preComputeAncestors and
 * again after setCaching(false), so the two passes can be compared line by line.
 */
package com.kb.graph.drivers;

import com.kb.graph.AdjListHier;
import com.kb.graph.Edge;
import com.kb.graph.GraphUtils;
import com.kb.graph.Vertex;
import com.kb.util.ArrayUtils;

public class Driver2 {

    public static void main(String[] args) {

        // *********************************************************************************
        // ****** ****
        // ****** Some testing... ****
        // ****** ****
        // *********************************************************************************

        final AdjListHier myhier = new AdjListHier();
        Vertex[] leaves = null;

        Vertex n1, n2, n3, n4, n5, n6, n7, n8, n9, n10, n11, n12, n13, n14, n15, n16, n17, n18, n19,
                n20, n21, n22, n23, n24, n25, n26, n27, n28, n29, n30, n31, n32, n33, n34, n35, n36,
                n37, n38, n39, n40;
        // Vertex equality and hash code use only the label, so these objects match any vertex of
        // the hierarchy with the same label, which is what lets the edges below refer to the
        // vertices added by name.
        n1 = new Vertex("n1");
        n2 = new Vertex("n2");
        n3 = new Vertex("n3");
        n4 = new Vertex("n4");
        n5 = new Vertex("n5");
        n6 = new Vertex("n6");
        n7 = new Vertex("n7");
        n8 = new Vertex("n8");
        n9 = new Vertex("n9");
        n10 = new Vertex("n10");
        n11 = new Vertex("n11");
        n12 = new Vertex("n12");
        n13 = new Vertex("n13");
        n14 = new Vertex("n14");
        n15 = new Vertex("n15");
        n16 = new Vertex("n16");
        n17 = new Vertex("n17");
        n18 = new Vertex("n18");
        n19 = new Vertex("n19");
        n20 = new Vertex("n20");
        n21 = new Vertex("n21");
        n22 = new Vertex("n22");
        n23 = new Vertex("n23");
        n24 = new Vertex("n24");
        n25 = new Vertex("n25");
        n26 = new Vertex("n26");
        n27 = new Vertex("n27");
        n28 = new Vertex("n28");
        n29 = new Vertex("n29");
        n30 = new Vertex("n30");
        n31 = new Vertex("n31");
        n32 = new Vertex("n32");
        n33 = new Vertex("n33");
        n34 = new Vertex("n34");
        n35 = new Vertex("n35");
        n36 = new Vertex("n36");
        n37 = new Vertex("n37");
        n38 = new Vertex("n38");
        n39 = new Vertex("n39");
        n40 = new Vertex("n40");

        myhier.addVertex("n1");
        myhier.addVertex("n2");
        myhier.addVertex("n3");
        myhier.addVertex("n4");
        myhier.addVertex("n5");
        myhier.addVertex("n6");
        myhier.addVertex("n7");
        myhier.addVertex("n8");
        myhier.addVertex("n9");
        myhier.addVertex("n10");
        myhier.addVertex("n11");
        myhier.addVertex("n12");
        myhier.addVertex("n13");
        myhier.addVertex("n14");
        myhier.addVertex("n15");
        myhier.addVertex("n16");
        myhier.addVertex("n17");
        myhier.addVertex("n18");
        myhier.addVertex("n19");
        myhier.addVertex("n20");
        myhier.addVertex("n21");
        myhier.addVertex("n22");
        myhier.addVertex("n23");
        myhier.addVertex("n24");
        myhier.addVertex("n25");
        myhier.addVertex("n26");
        myhier.addVertex("n27");
        myhier.addVertex("n28");
        myhier.addVertex("n29");
        myhier.addVertex("n30");
        myhier.addVertex("n31");
        myhier.addVertex("n32");
        myhier.addVertex("n33");
        myhier.addVertex("n34");
        myhier.addVertex("n35");
        myhier.addVertex("n36");
        myhier.addVertex("n37");
        myhier.addVertex("n38");
        myhier.addVertex("n39");
        myhier.addVertex("n40");

        // the second hierarchy shows the existence of multiple least upper
        // bounds
        myhier.addEdge(new Edge(n1, n2));
        // In the first structure every vertex has exactly one parent; n5 ends up with four
        // children, n10, n11, n14 and n15, the last two added after n6's edges.
        myhier.addEdge(new Edge(n1, n3));
        myhier.addEdge(new Edge(n2, n4));
        myhier.addEdge(new Edge(n2, n5));
        myhier.addEdge(new Edge(n3, n6));
        myhier.addEdge(new Edge(n3, n7));
        myhier.addEdge(new Edge(n4, n8));
        myhier.addEdge(new Edge(n4, n9));
        myhier.addEdge(new Edge(n5, n10));
        myhier.addEdge(new Edge(n5, n11));
        myhier.addEdge(new Edge(n6, n12));
        myhier.addEdge(new Edge(n6, n13));
        myhier.addEdge(new Edge(n5, n14));
        myhier.addEdge(new Edge(n5, n15));
        myhier.addEdge(new Edge(n7, n16));
        myhier.addEdge(new Edge(n7, n17));
        myhier.addEdge(new Edge(n16, n18));
        myhier.addEdge(new Edge(n17, n19));
        myhier.addEdge(new Edge(n17, n20));
        // The second structure is rooted at n21, with n22 and n23 as its children.
        myhier.addEdge(new Edge(n21, n22));
        myhier.addEdge(new Edge(n21, n23));
        myhier.addEdge(new Edge(n22, n24));
        myhier.addEdge(new Edge(n22, n25));
        myhier.addEdge(new Edge(n23, n26));
        myhier.addEdge(new Edge(n23, n27));
        // These two edges give n25 and n27 a second parent each: both now sit directly under n22
        // and under n23, and since no edge runs between n22 and n23, neither of those lies above
        // the other.
        myhier.addEdge(new Edge(n23, n25));
        myhier.addEdge(new Edge(n22, n27));
        myhier.addEdge(new Edge(n24, n28));
        myhier.addEdge(new Edge(n24, n29));
        myhier.addEdge(new Edge(n25, n30));
        myhier.addEdge(new Edge(n25, n31));
        myhier.addEdge(new Edge(n26, n32));
        myhier.addEdge(new Edge(n26, n33));
        myhier.addEdge(new Edge(n25, n34));
        myhier.addEdge(new Edge(n25, n35));
        myhier.addEdge(new Edge(n27, n36));
        myhier.addEdge(new Edge(n27, n37));
        myhier.addEdge(new Edge(n36, n38));
        myhier.addEdge(new Edge(n37, n39));
        myhier.addEdge(new Edge(n37, n40));

        System.out.println("using printHierarchy:");
        GraphUtils.printRootedGraph(myhier, System.out, '.');
        myhier.preComputeAncestors();
        // For comparison with the printed leaves, the vertices with no outgoing edge are n8 to n15
        // except n9's parent n4, that is n8, n9, n10, n11, n12, n13, n14, n15, n18, n19, n20, and
        // in the second structure n28 to n35 and n38 to n40.
        leaves = myhier.leaves();

        System.out.println("\nancestors of the leaves:");
        for (int i = 0; i < leaves.length; i++) {
            System.out.println(new StringBuffer("  leaf: ").append(
                    leaves[i]));
            // Traced from the edges, n40 sits under n37, which sits under n27, which sits under
            // both n22 and n23, with n21 above them, so five vertices lie above n40.
            ArrayUtils.printArray(myhier.ancestors(leaves[i]), System.out, "      ");
        }

        System.out.println(new StringBuffer("minimals for ").append(n25).append(
                " and ").append(n27).append(" are:"));
        // n22, n23 and n21 each lie above both n25 and n27; n21 is above the other two, which
        // leaves n22 and n23 as the lowest vertices above both.
        ArrayUtils.printArray(myhier.minimalUBs(new Vertex[] { n25, n27 }),
                System.out, "   ");

        // With two equally low candidates, n22 and n23, this line shows what lub yields when no
        // single lowest common vertex exists.
        System.out.println(new StringBuffer("lub for ").append(n25).append(
                " and ").append(n27).append(" is: ").append(
                myhier.lub(new Vertex[] { n25, n27 })));
        // Adding n26, whose only parent is n23, rules out n22, so n23 is the lowest vertex above
        // all three, with n21 above it.
        System.out.println(new StringBuffer("lub for ").append(n25).append(", ")
                .append(n27).append(" and ").append(n26).append(" is: ").append(
                        myhier.lub(new Vertex[] { n25, n27, n26 })));

        System.out.println("\nNow without caching...");
        // The leaf, ancestor, minimal-bound and lub queries below repeat the first pass exactly,
        // so any difference in output comes from this setting.
        myhier.setCaching(false);
        leaves = myhier.leaves();

        System.out.println("\nancestors of the leaves:");
        for (int i = 0; i < leaves.length; i++) {
            System.out.println(new StringBuffer("  leaf: ").append(
                    leaves[i]));
            ArrayUtils.printArray(myhier.ancestors(leaves[i]), System.out, "      ");
        }

        System.out.println(new StringBuffer("minimals for ").append(n25).append(
                " and ").append(n27).append(" are:"));
        ArrayUtils.printArray(myhier.minimalUBs(new Vertex[] { n25, n27 }),
                System.out, "   ");

        System.out.println(new StringBuffer("lub for ").append(n25).append(
                " and ").append(n27).append(" is: ").append(
                myhier.lub(new Vertex[] { n25, n27 })));
        System.out.println(new StringBuffer("lub for ").append(n25).append(", ")
                .append(n27).append(" and ").append(n26).append(" is: ").append(
                        myhier.lub(new Vertex[] { n25, n27, n26 })));
    }
}

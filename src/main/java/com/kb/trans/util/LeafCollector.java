/*
 * Acts as a DFS traversal action that appends to a caller-supplied list the label of each edge's
 * destination that has no outgoing edges, while vertex visits do nothing.
 */
package com.kb.trans.util;

import com.kb.graph.DFS;
import com.kb.graph.Edge;
import com.kb.graph.LabeledGraph;
import com.kb.graph.TraverseAction;
import com.kb.graph.Vertex;

import java.util.ArrayList;

// collect leaves with DFS
class LeafCollector implements TraverseAction {
    
    public void call(Vertex v) {} // nothing to be done
    
    public void call(Edge e) {
        
        // Edges into the shared deletion vertex are ignored, so the deletion marker is never
        // reported as a leaf.
        if (e.dst() == TransAccount.DEL_V) {
            return;
        }
        
        Vertex dst = e.dst();
        if (the_dfs.isWhite(dst)) {
            Edge[] kids = the_g.outEdges(dst);
            // A null out-edge array and an empty one both mean the destination has no children.
            if (kids == null || kids.length == 0) {
                the_leaves.add(dst.getLabel());
            }
        }
    }
    
    LeafCollector(DFS dfs, LabeledGraph g, ArrayList leaves) {
        the_dfs = dfs;
        the_g = g;
        the_leaves = leaves;
    }
    
    // the account's search, graph and the leaves found
    final private DFS the_dfs;
    final private LabeledGraph the_g;
    final private ArrayList the_leaves;
    
}

package com.kb.graph;

import com.kb.util.Compare;
import com.kb.util.Sort;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Strongly connected components in two passes. The first DFS sets finish times; the second runs on
 * the transpose in decreasing finish order, and each of its trees is one component.
 */
public class SCC implements Serializable {

    private GraphView the_graph;
    /**
     * Package-visible so that DFS_SCC's comparator can read finish times from the first search.
     */
    DFS dfs1;
    private DFS_SCC dfs2;

    public SCC(GraphView g) {
	the_graph = g;
    }


    public ArrayList[] getSCCs() {
	dfs1 = new DFS(the_graph);
	dfs1.traverse();

	dfs2 = new DFS_SCC(this);
	dfs2.traverse();
	ArrayList[] result = get_sccs();

	// Both searches are dropped, so their state is not kept with this object.
	dfs2 = null;
	dfs1 = null;
	
	return result;
    } // getSCCs


    private ArrayList[] get_sccs() {
	ArrayList[] tmp = dfs2.getDFSTrees();
	ArrayList list = new ArrayList(tmp.length);
	for (int j=0; j<tmp.length; j++) {
	    // A single-vertex tree counts only if the vertex has a self-loop, so only components
	    // containing a cycle are returned.
	    if (tmp[j].size() != 1) {
		list.add(tmp[j]);
	    }
	    else {
		Vertex v = (Vertex)tmp[j].get(0);
		if (the_graph.containsEdge(v, v))
		    list.add(tmp[j]);
	    } // else
	} // for j

	ArrayList[] result = new ArrayList[list.size()];
	list.toArray(result);
	return result;
    } // get_sccs


    public static class DFS_SCC extends DFS {

	private Vertex[] verts;
	final SCC owner;

	public DFS_SCC(SCC scc) {
	    // The second pass runs on the transposed graph.
	    super(scc.the_graph.transpose());
	    owner = scc;

	  // Work on the graph held by Search, obtained through
	  // 'getTheGraph()'.
	    GraphView g = getTheGraph();

	  // Remove vertices lacking in- or out-edges, as they cannot lie
	  // on a cycle.  This is only done if the graph can be modified.
            if (g instanceof Graph) {
                Graph gr = (Graph)g;

                for (com.kb.util.Enum e = new com.kb.util.Enum(gr.vertices());
                     e.more();)
                {
                  Vertex v = (Vertex)e.nextElement();
                    if ((gr.numOfOuts(v) == 0) || (gr.numOfIns(v) == 0))
                        gr.removeVertex(v);
                }
            } // if

            // Filled after the removals, so verts holds exactly the remaining vertices.
            verts = new Vertex[g.sizeOfV()];
            Enumeration en = g.vertices();
            int j=0;
            while (en.hasMoreElements()) {
                verts[j] = (Vertex)en.nextElement();
                j++;
            } // while

          // order by decreasing finish time of the first search
            Sort.sort(verts, new Compare() {
                public int compareTo(Object o1, Object o2) {
                    // The comparison is o2 minus o1, so finishes 5 and 9 give 9 first.
                    return scc.dfs1.getFinish((Vertex)o2) -
		        scc.dfs1.getFinish((Vertex)o1);
                }
            });
	} // DFS_SCC


        /**
         * verts is null until this constructor sets it, so calls made before then use the graph's
         * own order.
         */
        public Enumeration vertices() {
            return
		(verts == null)
	      ? super.vertices()
	      : new com.kb.util.Enum(verts);
        } // vertices

        /**
         * The start is the vertex with the latest finish, or the graph's choice when verts is
         * unset or empty.
         */
        public Vertex getAnyVertex() {
	  return
	    ((verts == null) || (verts.length <= 0))
	      ? super.getAnyVertex()
	      : verts[0];
	}
    } // DFS_SCC
}

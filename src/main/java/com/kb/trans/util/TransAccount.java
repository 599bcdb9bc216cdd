/*
 * Keeps a provenance log of fids as a labeled graph. Each info triple becomes an edge between fid
 * vertices, labeled with a TAInfo message, and DEL_FID marks deletions. Edges added since the last
 * commit are tracked so that rollback can remove them. resultingFIDs walks the graph from a fid
 * with a cached DFS and returns the reachable fids that carry no deletion edge. Graph work runs
 * under Struct.useContent(), and the setting it returns is restored in a finally block.
 */
package com.kb.trans.util;

import com.kb.graph.AdjListLGraph;
import com.kb.graph.DFS;
import com.kb.graph.LEdge;
import com.kb.graph.LabeledGraph;
import com.kb.graph.Vertex;
import com.kb.logic.Struct;
import com.kb.trans.TransError;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

public class TransAccount implements Serializable {

    /************************************
      Message triples
    ************************************/
    
    public static class TAInfo implements Serializable {
        public String message = "";
        /**
         * A non-null del marks the edge as a deletion and holds the deleted fid; printAccount
         * relies on this.
         */
        public Object del = null;
        
        public String toString() {
            return message;
        }
        
        private int the_id = 0;
    }
    
    
    /************************************
      Auxilliary vars
    ************************************/
    
    // dummy identifiers for begin and end of info triples
    
    public static final Serializable DEL_FID = new Serializable() {
        public String toString() { return "del_fid"; }
    };

    public static final Serializable ROOT_FID = new Serializable() {
        public String toString() { return "root_fid"; }
    };    

    /**
     * Shared sentinel vertices: add uses them directly for a DEL_FID destination or a null source
     * instead of calling addVertex.
     */
    public static final Vertex DEL_V = new Vertex(DEL_FID);
    public static final Vertex ROOT_V = new Vertex(ROOT_FID);

    /************************************
      Constructors
    ************************************/

    public TransAccount(int fid_estimate) {
        the_g = new AdjListLGraph(fid_estimate,fid_estimate);
        
        uncommitted = new ArrayList(2000);
    }
    
    /************************************
      Adding and deleting info triples.
    ************************************/
    
    /** Register a creation event by adding the tuple (ROOT_FID,fid,msg).
    */
    public void add(Serializable fid, String message) {
        add(ROOT_FID, fid, message);
    }
    
    /** Add the info triple (fid1,fid2,"").
    */
    public void add(Serializable fid1, Serializable fid2) {
        add(fid1, fid2, "");
    }
    
    /** Add the info triple (fid1,fid2,msg).
    */
    public synchronized void add(Serializable fid1, Serializable fid2,
      String msg) {
        // Only fid2 must be non-null; a null fid1 is mapped to the root below.
        if (fid2 == null) {
            throw new TransError("fid2 is null: (" + fid1 + ", null" + msg + ")");
        }
          
        Vertex fid1_v = null, fid2_v = null;
        
        // new_label is protected, so subclasses can supply their own TAInfo subtype.
        TAInfo ti = new_label();
        ti.message = msg;
        
        // This is an identity test: only the DEL_FID sentinel itself signals a deletion.
        if (fid2 == DEL_FID) { // deletion info
            ti.del = fid1;
            fid2_v = DEL_V;
        }
        
        if (fid1 == null) {
            fid1 = ROOT_FID;
            fid1_v = ROOT_V;
        }
        
        // Vertex and edge insertion runs under Struct.useContent(), and the prior setting is
        // restored even if the graph throws.
        int useInnards = Struct.useContent();
        try {
            if (fid1_v == null) {
                fid1_v= the_g.addVertex(fid1);
            }
            if (fid2_v == null) {
                fid2_v = the_g.addVertex(fid2);
            }
            LEdge e = the_g.addLEdge(fid1_v, fid2_v, ti);
            // Recorded so that rollback can remove exactly the edges added since the last commit.
            uncommitted.add(e);
        } finally {
            Struct.setEqualitySetting(useInnards);
        }
 
        // Any new edge makes the cached DFS stale, so resultingFIDs reinitializes it on its next
        // call.
        hinit_needed = true;
    }
    
    /** Register a deletion event by adding the a tuple (old,DEL,msg).
    */
    public void deletionEntry(Serializable fid, String message) {
        add(fid, DEL_FID, message);
    }
    
    /**
     * commit only forgets the pending edges; the graph itself is unchanged.
     */
    public void commit() {
        uncommitted.clear();
    }
    
    public synchronized void rollback() {
        int useInnards = Struct.useContent();
        try {
            int i, size = uncommitted.size();
            LEdge e;
            for (i=0; i < size; i++) {
                e = (LEdge)uncommitted.get(i);
                // Edges are removed by source, destination and the same label object, while
                // vertices created alongside them stay in the graph.
                the_g.removeLEdge(e.src(),e.dst(),e.getLabel());
            }    
            uncommitted.clear();
        } finally {
            Struct.setEqualitySetting(useInnards);
        }
    }

    /** Given an fid orig, return all fids reachable from orig
        that are not deleted, using DFS.  Returns null if orig
        is unknown.
    */
    public Object[] resultingFIDs(Object orig) {
        int useInnards = Struct.useContent();
        try {    
            Vertex v = the_g.getVertex(orig);
    
            if (v != null) {
    
                // The DFS is built lazily on the first query; later queries call hardInit only
                // while hinit_needed is set.
                if (the_rdfs == null) {
                    the_rdfs = new DFS(the_g);
                }
                else if (hinit_needed == true) {
                    the_rdfs.hardInit();										
                    hinit_needed = false;
                }
    
                Vertex[] rv = the_rdfs.reachable(v);
    
                ArrayList leaves = new ArrayList();
    
                Object label;
                for (int i=0; i < rv.length; i++) {
                    label = rv[i].getLabel();
                    // careful: deletion at top-level
                    if (label != DEL_FID) {
                        if (! the_g.containsEdge(rv[i],DEL_V)) {
                        leaves.add(label); } }
                    }
    
                return leaves.toArray();
            } else {
                // An unknown fid gives null, which is distinct from an empty array.
                return null;
            }
    
        } finally {
           Struct.setEqualitySetting(useInnards);
   	}
    }

    public void printAccount() { printAccount(new PrintWriter(System.out,true)); }

    public void printAccount(PrintWriter out) {

        Enumeration ve = the_g.vertices();

        // This check runs before the equality setting is changed, so an empty account returns
        // without touching it.
        if (! ve.hasMoreElements()) {
            out.println("Empty account.");
            return;
        }
    
        int useInnards = Struct.useContent();
        try {    
            String dst;
            while (ve.hasMoreElements()) {
                LEdge[] out_edges = the_g.outLEdges((Vertex)ve.nextElement());
                for (int j=0; j < out_edges.length; j++) {
                    // Deletion edges print as "deleted" instead of the name of the deletion
                    // vertex.
                    if (is_del(out_edges[j].label())) {
                        dst = "deleted";
                    } else {
                        dst = out_edges[j].dst().toString();
                    }
                    out.println(out_edges[j].src() + " --> " + dst + ": " + out_edges[j].label());
                }
            }
    
        } finally {
            Struct.setEqualitySetting(useInnards);
        }
    }
    
    protected TAInfo new_label() {
        return new TAInfo();
    }
    
    private boolean is_del(Object l) {
        if (l instanceof TAInfo && ((TAInfo)l).del != null) {
            return true;
        } else {
            return false;
        }
    }
    
    private LabeledGraph the_g;
    private DFS the_rdfs; // becomes stale with each new edge added
    /**
     * Starts true and is cleared only after a hardInit in resultingFIDs.
     */
    private boolean hinit_needed = true;
    private ArrayList uncommitted;
    
}

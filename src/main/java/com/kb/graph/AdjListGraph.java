package com.kb.graph;

import com.kb.graph.gui.GraphAction;
import com.kb.graph.gui.GraphListener;
import com.kb.util.ArrayUtils;
import com.kb.util.Reindexable;
import com.kb.util.ReindexableHt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A graph implementation that uses an adjacency list for the
 * representation of edges.  Optimised for fast access to the edges
 * adjacent to a vertex.
 **/

public class AdjListGraph
    implements Graph 
{
    /**
     * Vertices keyed by label. Each label maps to one canonical Vertex instance.
     */
    protected final Hashtable     V;  // set of vertices
    /**
     * Maps a vertex to the list of edges leaving it, in insertion order. rem_edge drops a list
     * once it empties, so every list present here is non-empty.
     */
    protected final Hashtable     EO; // set of out edges
    /**
     * Maps a vertex to the list of edges entering it. Every edge sits in exactly one EO list (its
     * source's) and one EI list (its destination's).
     */
    protected final Hashtable     EI; // set of inedges
    /**
     * Gates notifications in most mutators. It is true exactly while at least one listener is
     * registered.
     */
    private boolean actions_enabled = false; 


    /**
     * This field is transient and field initializers do not run on deserialization, so readObject
     * recreates it.
     */
    private transient ArrayList          graph_listeners = new ArrayList();

    /**
     * Both searches are built lazily by path() and dropped by invalidate(int), so the first search
     * after a change runs on a fresh instance.
     */
    private transient DFS pt_dfs; // persistant DFS search instance
    private transient BFS pt_bfs; // persistant BFS search instance


    /**
     * Construct an empty, directed, adjacency-list graph.
     **/
    public AdjListGraph() 
    {
        this(200, 400);
    }

    /**
     * Constructs a graph with the same vertices and edges as those
     * found in the given <code>GraphView</code>.
     *
     * @param view definition of vertices and edges to add to this graph
     **/
    public AdjListGraph(GraphView view) 
    {
        this(view.sizeOfV(), view.sizeOfE()); 

        // Vertices go in first so that isolated vertices, which no edge would bring in, are kept.
        Enumeration verts = view.vertices();
        while (verts.hasMoreElements()) 
        {
            Vertex v = (Vertex) verts.nextElement();
            add_vertex(v);
        }

        Enumeration edges = view.edges();
        while (edges.hasMoreElements()) 
        {
            Edge e = (Edge) edges.nextElement();
            addEdge(e);
        }
    }


    /**
     * Construct an empty, directed, adjacency-list graph with given
     * capacity for vertices and edges.  Note that the graph can
     * actually hold more than this number of edges.
     *
     * @param vertex_cap capacity for holding adjacency lists.
     * @param edge_cap capacity for holding edges.
     **/
    public AdjListGraph(int vertex_cap, int edge_cap) 
    {
        V  = make_V_ht( vertex_cap );
        EO = make_E_ht( edge_cap );
        EI = make_E_ht( edge_cap );
    }


    /**
     * Create and return the vertex table. This stores all of the
     * vertices of the graph, keyed by label.
     **/
    protected Hashtable make_V_ht(int cap)
    {
        return new ReindexableHt();
    }


    /**
     * Create and return an edge table. This stores the edges of the
     * graph, keyed by vertex.
     **/
    protected Hashtable make_E_ht(int cap)
    {
        return new ReindexableHt();
    }

    /** 
     * Invalidates cached information after a generic change to the graph.
     */
    public void invalidate()
    {
        invalidate(0);
    }


    /** 
     * Method specifying what information is invalid given a
     * particular graph transformation, specified by the int change.
     * 1 : an addition to the graph.
     * 0 : a generic change to the graph 
     * -1 : a reduction to the graph.
     */
    protected void invalidate(int change)
    {
        // The change kind is not used here. Any change drops both cached searches.
        this.pt_dfs = null;
        this.pt_bfs = null;
    }


    /**
     * Check if a vertex is part of this graph.
     *
     * @param v vertex to check for
     * @return <code>true</code> if <code>v</code> is in graph, else
     * <code>false</code>
     */
    public boolean containsVertex(Vertex v)
    { return(V.containsKey(v.getLabel())); }


    /** @see containsVertex(Vertex) */
    public boolean containsVertex(Object v)
    { return(V.containsKey(v)); }


    /**
     * Get a vertex by its label.
     *
     * @return the vertex with a label equal to <code>v</code> if one
     * exists, else <code>null</code>.
     **/
    public Vertex getVertex(Object v)
    { return (Vertex)V.get(v); }



    public Vertex addVertex(Serializable obj) 
    {
        // The argument is the label key. If a vertex with that label already exists, it is
        // returned unchanged and no ADDITION is sent.
        Vertex v = getVertex(obj);
        if (v == null) 
        { 
            v = new Vertex(obj); 
            V.put(obj, v);

            if (actions_enabled)
                notifyGL( new GraphAction( this,
                                           GraphAction.ADDITION,
                                           v ) );
        }
        // Runs even when the vertex already existed.
        invalidate(1);
        return v;
    }


    /**
     * Add the vertex to the graph if there is no other vertex with the
     * same label.
     */
    protected Vertex add_vertex(Vertex v)
    {
        // Callers must use the returned instance. When the label is taken, the existing vertex
        // comes back, and edges are filed under it. This method does not invalidate caches;
        // addEdge does that itself.
        Vertex v2 = (Vertex)V.get(v.label());
        if (v2 != null) return v2;


        V.put(v.label(), v);

        if (actions_enabled)
                notifyGL( new GraphAction( this,
                                           GraphAction.ADDITION,
                                           v ) );
        return v;
    }


    /**
     * Check if an edge is part of this graph
     *
     * @param v1 source vertex
     * @param v2 dest vertex
     * @return <code>true</code> if there is an edge between <code>v1</code>
     * and <code>v2</code>
     **/
    public boolean containsEdge(Vertex v1, Vertex v2) 
    {
        // Works on the deduplicated out-neighbours. A v1 with no out edges gives false.
        Vertex[] dsts = getAdjs(v1);
        for (int i=0; i < dsts.length; i++) 
        {
            if (dsts[i].equals(v2)) return true;
        }
        return false;
    }


    /**
     * Returns the vertices of all vertices that have an edge to <code>v</code>.
     *
     * @return the vertices of all vertices that have an edge to <code>v</code>.
     **/
    public Vertex[] getInVertices(Vertex v) 
    {
        Edge[] edges = inEdges(v);
        if (edges.length == 0) 
            return new Vertex[0];

        Boolean     t        = Boolean.TRUE;
        // The table removes duplicates, so two parallel edges from the same source yield that
        // source once. Order follows Hashtable key enumeration, not edge order.
        Hashtable   in_verts = new Hashtable(edges.length);

        for (int i=0; i < edges.length; i++) 
            in_verts.put(edges[i].src(), t);

        ArrayList in_vert_list = new ArrayList(in_verts.size());
        Enumeration e = in_verts.keys();
        while (e.hasMoreElements()) in_vert_list.add(e.nextElement());

        Vertex[] vert_arr = new Vertex[in_vert_list.size()];
        in_vert_list.toArray(vert_arr); 
        return vert_arr;
    }


    /**
     * Returns the set of vertices that are adjacent to (connected to)
     * the given vertex via outgoing edges.
     *
     * @return set of adjacent vertices
     **/ 
    public Vertex[] getAdjs(Vertex v) 
    {
        Edge[] edges = outEdges(v);
        if (edges.length == 0) return new Vertex[0];

        // Deduplicates parallel edges the same way getInVertices does.
        Hashtable   out_verts = new Hashtable(edges.length);

        for (int i=0; i < edges.length; i++) 
        {
            out_verts.put(edges[i].dest(), Boolean.TRUE);
        }

        ArrayList out_vert_list = new ArrayList(out_verts.size());
        Enumeration e = out_verts.keys();
        while (e.hasMoreElements()) out_vert_list.add(e.nextElement());

        Vertex[] vert_arr = new Vertex[out_vert_list.size()];
        out_vert_list.toArray(vert_arr); 
        return vert_arr;
    }


    /**
     * Returns the set of edges that outgoing from the given vertex.
     *
     * @return set of edges out of vertex
     **/ 
    public Edge[] outEdges(Vertex v) 
    {
        ArrayList edges = (ArrayList)EO.get(v);

        // A vertex without out edges has no list at all. An empty array is returned, never null.
        if (edges == null) return new Edge[0];

        // The result is a new array, so changing it does not alter the graph.
        Edge[] edge_array = new Edge[edges.size()];
        edges.toArray(edge_array);
        return edge_array;
    }


    /**
     * Returns the set of edges that incoming to the given vertex.
     *
     * @return set of edges into vertex
     **/ 
    public Edge[] inEdges(Vertex v) 
    {
        ArrayList edges = (ArrayList)EI.get(v);

        if (edges == null) return new Edge[0];

        Edge[] edge_array = new Edge[edges.size()];
        edges.toArray(edge_array);
        return edge_array;
    }



    public Enumeration allInEdges() 
    {
        // Sized by sizeOfE, which itself walks every out list.
        ArrayList edges = new ArrayList(this.sizeOfE());
        
        Enumeration e = EI.elements();
        while (e.hasMoreElements()) 
        {
            ArrayUtils.add(edges, (ArrayList)e.nextElement());
        }

        return new com.kb.util.Enum(edges.toArray());
    }


    public Enumeration allOutEdges() 
    {
        ArrayList edges = new ArrayList(this.sizeOfE());
        
        Enumeration e = EO.elements();
        while (e.hasMoreElements()) 
        {
            ArrayUtils.add(edges, (ArrayList)e.nextElement());
        }

        return new com.kb.util.Enum(edges.toArray());
    }


    /**
     * Returns the set of vertices in the graph.
     *
     * @return set of vertices
     **/
    public Enumeration vertices() 
    {
        return V.elements();
    }
    

    /**
     * Returns the set of edges in the graph.
     *
     * @return edges of graph
     **/
    public Enumeration edges() 
    {
        ArrayList edges = getAllEdges();
        return new com.kb.util.Enum(edges.toArray());
    }


    /**
     * Return a list of all the edges in the graph.
     * @see edges
     **/
    public ArrayList getAllEdges() 
    {
        // Each edge is listed once, because it lives in exactly one out list. The factor 5 is only
        // a capacity guess.
        ArrayList edges = new ArrayList(EO.size() * 5);
      
        Enumeration e = EO.elements();
        while (e.hasMoreElements()) 
        {
            edges.addAll((ArrayList)e.nextElement());
        }
        return edges;
    }


    /**
     * Remove a vertex from graph.
     *
     * @param v vertex to remove.
     * @return the removed vertex.
     **/ 
    public Vertex removeVertex(Vertex v) 
    {
        // Edges are removed first, so their REMOVE notifications come before the vertex's.
        removeEdges(v);

        // V is keyed by label, so any vertex with v's label is removed. The result is null when
        // there is none.
        Vertex v1 = (Vertex)V.remove(v.getLabel());
        if (v1 != null && actions_enabled)
            notifyGL( new GraphAction(this, GraphAction.REMOVE, v1) );

        invalidate(-1);
        return (v1);
    }


    /**
     * Remove edge from graph.
     * 
     * @param edge edge to be removed.
     * @return <code>true</code> if <code>edge</code> was a valid
     * edge in the graph, else <code>false</code>.
     **/
    public boolean removeEdge(Edge edge) 
    {
        Vertex v1 = edge.src();
        Vertex v2 = edge.dst();
        // Both lists are tried even if the first misses, and the edge counts as removed if either
        // held it. ArrayList.remove takes out only the first equal entry, so each call removes one
        // parallel copy.
        boolean b1 = rem_edge(v1, edge, EO);
        boolean b2 = rem_edge(v2, edge, EI);

        if ((!b1) && (!b2)) 
            return false;
        else
        {
            if (actions_enabled)
                notifyGL( new GraphAction(this, GraphAction.REMOVE, edge) );

            invalidate(-1);
            return true;
        }
    }


    /**
     * Remove edge from graph.
     * 
     * @param src source vertex of edge
     * @param dst destination vertex of edge
     * @return the edge removed if there was one, else <code>null</code>
     **/
    public Object removeEdge(Vertex src, Vertex dst) 
    {
        // Only the first edge from src to dst, in insertion order, is removed.
        Edge e = getEdge(src, dst);
        if (e != null)
        {
            removeEdge(e);
            invalidate(-1);
            return e;
        }
        return null;
    }


    /**
     * Remove all incoming and outgoing edges from given vertex.
     *
     * @param v vertex for which to remove all edges.
     * @return <code>true</code> if any edges were removed,
     * else <code>false</code>
     **/ 
    public boolean removeEdges(Vertex v) 
    {
        boolean b = false;

        // In edges are handled first. Each is also taken off its source's out list, which for a
        // self-loop is v's own list.
        ArrayList edges1 = (ArrayList)EI.remove(v);
        if (edges1 != null)
        {
            b = true;

            int size = edges1.size();
            for (int i=0; i < size; i++) 
            {
                Edge e = (Edge)edges1.get(i);
                rem_edge(e.src(), e, EO);
                // Sent regardless of actions_enabled. With no listeners the snapshot is empty.
                notifyGL( new GraphAction(this, GraphAction.REMOVE, e) );
            }
        }

        ArrayList edges2 = (ArrayList)EO.remove(v);
        if (edges2 != null)
        {
            b = true;

            int size = edges2.size();
            for (int i=0; i < size; i++) 
            {
                Edge e = (Edge)edges2.get(i);
                // An edge ending at v was already taken out and reported by the first loop, and EI
                // no longer holds v, so it is skipped here.
                if (!e.dst().equals(v))
                {
                    rem_edge(e.dst(), e, EI);
                    notifyGL( new GraphAction(this, GraphAction.REMOVE, e) );
                }
            }
        }

        if (b)
            invalidate(-1);

        return b;
    }


    /**
     * Remove the edge from the list of edges adjacent to a vertex
     * @param v vertex
     * @param e edge
     * @param h hastable in which edges in and out of v are stored
     **/
    private boolean rem_edge(Vertex v, Edge e, Hashtable h)
    {
        ArrayList edges = (ArrayList)h.get(v);
        if (edges == null) return false;

        boolean b = edges.remove(e);
        // Emptied lists are dropped so that EO and EI only hold non-empty lists. isEmptyE relies
        // on this.
        if (edges.isEmpty()) h.remove(v);

        return b;
    }


    /**
     * Adds a (possibly labeled) edge to the graph.
     *
     * @param e edge to add to the graph
     **/ 
    public Edge addEdge(Edge e) 
    {
        // Parallel edges are allowed: adding the same edge twice stores it twice.
        invalidate(1);

        // Edges are filed under the canonical vertices, which may be other instances than e.src()
        // and e.dst().
        Vertex all_v1 = add_vertex(e.src());
        Vertex all_v2 = add_vertex(e.dst());

        ArrayList edges = (ArrayList)EO.get(all_v1);
        if (edges == null)
        {
            edges = new ArrayList();
            EO.put(all_v1, edges);
        }
        edges.add(e);

        edges = (ArrayList)EI.get(all_v2);
        if (edges == null)
        {
            edges = new ArrayList();
            EI.put(all_v2, edges);
        }
        edges.add(e);

        if (actions_enabled)
            notifyGL( new GraphAction(this, GraphAction.ADDITION, e) );
        return e;
    }


    /**
     * Get edge from graph.
     * @param src source vertex of edge
     * @param dst destination vertex of edge
     * @return the edge if there was one, else <code>null</code>
     **/
    public Edge getEdge(Vertex src, Vertex dst) 
    {
        Object o;

        ArrayList edges = (ArrayList)EO.get(src);
        if (edges == null) return null;

        int size = edges.size();
        for (int i=0; i < size; i++) 
        {
            Edge e2 = (Edge)edges.get(i);
            // The first match in insertion order wins.
            if (e2.dest().equals(dst))
            {
                return e2;
            }
        }
        return null;
     }


    /**
     * Get edge that equals the given edge.  This is as opposed to the
     * method getEdge(Vertex, Vertex) which only compares the source
     * and destination vertices.
     * @param e edge to look for
     * @return the edge if found, else <code>null</code>
     * @see getEdge(Vertex, Vertex)
     **/
    public Edge getEdge(Edge e) 
    {
        ArrayList edges = (ArrayList)EO.get(e.src());
        if (edges == null) return null;
        int size = edges.size();
        for (int i=0; i < size; i++) 
        {
            Edge e2 = (Edge)edges.get(i);
            // Matches on Edge.equals rather than on the endpoints alone.
            if (e.equals(e2)) return e2;
        }
        return null;
     }


    /**
     * Returns the number of vertices in the graph.
     *
     * @return number of vertices
     * @see Graph
     **/ 
    public int sizeOfV()
    { return V.size(); }


    /**
     * Returns the number of edges in the graph.
     *
     * @return number of edges
     * @see Graph
     **/ 
    public int sizeOfE()
    { return this.getAllEdges().size(); }


    /**
     * Returns <code>true</code> if graph's vertex set is empty.
     *
     * @return <code>true</code> for an empty vertex set, <code>false</code>
     * otherwise
     */ 
    public boolean isEmptyV()
    { return V.isEmpty(); }


    /**
     * Returns <code>true</code> if graph's edge set is empty,
     * <code>false</code> otherwise.
     *
     * @return <code>true</code> for an empty edge set, otherwise
     * <code>false</code>
     **/ 
    public boolean isEmptyE()
    { return  EI.isEmpty() && EO.isEmpty();  }


    /**
     * Get a path from <code>from</code> to <code>to</code> using a
     * breadth first search (BFS). 
     *
     * @param from first vertex in path
     * @param to target vertex
     * @return edges along the path, or <code>null</code> if there is no such
     * path from v1 to v2
     *
     * @see Graph
     * @see Graph#path(Vertex,Vertex,boolean)
     **/ 
    public Edge[] path(Vertex from, Vertex to) 
    { return path(from, to, false); }


    /**
     * Get a path from <code>from</code> to <code>to</code> using either a
     * depth first search (DFS) or a breadth first search (BFS). 
     *
     * @param from first vertex in path
     * @param to target vertex
     * @param use_dfs whether to use depth first search (DFS)
     * to get path (<code>true</code>), or breadth-first search (BFS) (<code>false</code>).
     * @return edges along the path, or <code>null</code> if there is no such
     * path from <code>from</code> to <code>to</code>
     * @see Graph#path(Vertex,Vertex)
     **/ 
    public Edge[] path(Vertex from, Vertex to, boolean use_dfs) 
    {
        Search search = null;

        if (use_dfs)
        {
            // The search object is reused across calls. initSearch resets its state before each
            // traversal.
            if (pt_dfs == null) pt_dfs = new DFS(this);
            search = pt_dfs;
        }
        else
        {
            if (pt_bfs == null) pt_bfs = new BFS(this);
            search = pt_bfs;
        }

        search.initSearch();
        search.traverseReachable(from, to);
        return search.path(from, to);
    }


    /**
     * Return the transpose of this graph, in which edge <math>u -> v</math>
     * becomes <math>v -> u</math>.
     *
     * @return transpose of this graph
     **/
    public GraphView transpose()
    {
        // The result shares this graph's Vertex objects; only the edges are new.
        AdjListGraph others = new AdjListGraph();

        // Vertices go first so that isolated ones survive.
        Enumeration verts = this.vertices();
        while (verts.hasMoreElements())
            others.add_vertex( (Vertex)verts.nextElement() );

        Enumeration edges = this.edges();
        while (edges.hasMoreElements())
        {
            Edge edge = (Edge)edges.nextElement();
            others.addEdge ( edge.transpose() );
        }
        return others; 
    }


    /**
     * Get the leaf nodes of the graph, a leaf node being a vertex with
     * no outgoing edges.
     *
     * @return array of leaf nodes
     */
    public Vertex[] leaves()
    {
        ArrayList leaves = new ArrayList(V.size());
        Enumeration verts = vertices();
        while (verts.hasMoreElements())
        {
            Vertex vert = (Vertex)verts.nextElement();
            ArrayList edges = (ArrayList)EO.get(vert);
            // Checks size as well as null, although rem_edge drops emptied lists.
            if (edges == null || edges.size() == 0) leaves.add(vert);
        }

        Vertex[] leaf_nodes = new Vertex[ leaves.size() ];
        leaves.toArray(leaf_nodes);
        return leaf_nodes;
    }



    /**
     * Get the root nodes of the graph, a root node being a vertex with
     * no incoming edges.
     *
     * @return array of root nodes
     */
    public Vertex[] roots()
    {
        ArrayList roots = new ArrayList();
        Enumeration verts = vertices();
        while (verts.hasMoreElements())
        {
            Vertex vert = (Vertex)verts.nextElement();
            ArrayList edges = (ArrayList)EI.get(vert);
            if (edges == null || edges.size() == 0) roots.add(vert);
        }

        Vertex[] root_nodes = new Vertex[ roots.size() ];
        roots.toArray(root_nodes);
        return root_nodes;
    }


    /**
     * Retrieve array of source vertices for an array of edges.  i.e.
     * retrieve [Vertex_1, Vertex_2, ,..., Vertex_i,.. ], which are the
     * corresponding source vertices for each edge, [Edge_1, Edge_2,
     * ..., Edge_i,...].
     *
     * @param edges array of edges to use in finding source vertices.
     * @return array of source vertices.
     */
    public Vertex[] sourcesForEdges(Edge[] edges)
    {
        Vertex[] vertices = new Vertex[edges.length];
        for (int i=0; i< edges.length; i++)
        {
            vertices[i] = edges[i].src();
        }
        return vertices;
    }


    public Vertex getAnyVertex()
    {
        // Returns whichever vertex the table enumerates first, or null for an empty graph.
        if (V.isEmpty()) return null;
        Enumeration v = V.elements();
        return (Vertex)v.nextElement();
    }


    public void notifyGL(GraphAction ga)
    {
        // a search's finalize may remove its listener meanwhile
        Object[] gls;
        // Copy under the lock and call outside it, so a listener may add or remove listeners while
        // being notified without disturbing this loop.
        synchronized (graph_listeners) { gls = graph_listeners.toArray(); }
        for (int i=0; i < gls.length; i++)
            ((GraphListener)gls[i]).graphActionPerformed(ga);
    }


    public void addGraphListener(GraphListener gl)
    {
        synchronized (graph_listeners) {
            // A listener is registered at most once.
            if (!graph_listeners.contains(gl)) graph_listeners.add(gl);
            actions_enabled = true;
        }
    }


    public void removeGraphListener(GraphListener gl)
    {
        synchronized (graph_listeners) {
            graph_listeners.remove(gl);
            // Notifications stop once the last listener is gone.
            if (graph_listeners.isEmpty()) actions_enabled = false;
        }
    }


    // the listeners are not written out
    private void readObject(java.io.ObjectInputStream in)
        throws java.io.IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        graph_listeners = new ArrayList();
    }


    public final boolean isActionsEnabled()
    { return actions_enabled; }


    public void clear()
    {
        V.clear();
        EO.clear();
        EI.clear();

        invalidate(0);
    }


    /**
     * Find the number of outgoing edges from the node.
     *
     * @param v the vertex for which to find number of outgoing edges.
     * @return number of outgoing edges.
     */
    public int numOfOuts(Vertex v)
    {
        ArrayList outs = (ArrayList)EO.get(v);
        if (outs == null) return 0;

        return outs.size();
    }


    /**
     * Find the number of incoming edges to the node.
     *
     * @param v the vertex for which to find number of incoming edges.
     * @return number of incoming edges.
     */
    public int numOfIns(Vertex v)
    {
        ArrayList ins = (ArrayList)EI.get(v);
        if (ins == null) return 0;

        return ins.size();
    }


    /**
     * Check whether the vertex is a root node, a root node being a
     * node that has no incoming edges.
     *
     * @param v the vertex to check.
     * @return true if v is a root node, else false.
     */
    public boolean isRoot(Vertex v)
    {
        return (numOfIns(v)==0);
    }


    /**
     * Check whether the vertex is a leaf node, a leaf node being a
     * node that has no outgoing edges.
     *
     * @param v the vertex to check.
     * @return true if v is a leaf node, else false.
     */
    public boolean isLeaf(Vertex v)
    {
        return (numOfOuts(v)==0);
    }


    /**
     * Returns the string form of the out edge table.
     *
     * @return string form of the out edges
     **/
    public String toString() 
    { return EO.toString(); }



    /**
     * Rebuilds the vertex and edge tables and invalidates cached searches.
     */
    public void reindex()
    {
        System.out.println("reindexing...");
        
        // Vertices are re-put under their current labels, so a vertex whose label changed is found
        // under the new key.
        com.kb.util.Enum e = new com.kb.util.Enum(V.elements());

        V.clear();

        while (e.more())
        {
            Vertex v = (Vertex)e.nextElement();
            V.put(v.getLabel(), v);
        }

        ((Reindexable)EO).reindex();
        ((Reindexable)EI).reindex();

        // In a subclass this dispatches to the overriding invalidate().
        invalidate();
    }

}

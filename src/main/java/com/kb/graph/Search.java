package com.kb.graph;

import com.kb.graph.gui.GraphAction;
import com.kb.graph.gui.GraphListener;
import com.kb.util.ArrayUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Abstract class for implementing common functionality of BFS/DFS search
 * strategies. New search strategies based on new criteria are easiest to add by
 * implementing <code>edgesFor</code> and performing the needed updates in
 * <code>do_pre_ta</code> and/or <code>do_post_ta</code> which by default only
 * call the set actions. To override traversal all together the method for
 * traversal must be overriden.
 */
public abstract class Search implements Serializable {
    /**
     * Colors are stored in VStat.color. A new or cleared VStat is always WHITE (0), and a search
     * moves vertices from WHITE through GREY to BLACK.
     */
    public static final int WHITE = 0;

    public static final int GREY = 1;

    public static final int BLACK = 2;

    /** The space to keep vertex specific information. */
    protected final Hashtable stats;

    /** The graph which this search is done on. */
    protected final GraphView the_graph;

    /** The listener which keeps <code>stats</code> in line with the graph. */
    protected transient GraphListener the_gl;

    /** The edge traversal action. */
    private TraverseAction the_ta;

    /** The vertex traversal "post" action. */
    private TraverseAction post_ta;

    /** The vertex traversal "pre" action. */
    private TraverseAction pre_ta;

    /**
     * The order matters: stats must exist before hardInit fills it. hardInit and build_vstat run
     * from this constructor, so a subclass override of build_vstat runs before the subclass's own
     * fields are set and must not rely on them.
     */
    public Search(GraphView g) {
        stats = new Hashtable();
        the_graph = g;
        hardInit();
        add_gl();
    }

    /**
     * Construct this object so that it listens to its graph and updates itself
     * when a vertex is added/removed.
     */
    protected void add_gl() {
        // add a GraphListener which updates this search after each vertex
        // addition/deletion; it holds this search only weakly so that the
        // search can still be finalized
        the_gl = weak_gl(new WeakReference(this));
        the_graph.addGraphListener(the_gl);
    }

    /**
     * This method is static so the anonymous listener captures no enclosing Search; the search is
     * reachable from the graph only through the WeakReference.
     */
    private static GraphListener weak_gl(final WeakReference ref) {
        return new GraphListener() {
            public void graphActionPerformed(GraphAction ga) {
                Search s = (Search) ref.get();
                // Once the search has been collected, ref.get() is null and the event is ignored.
                // Edge events never change stats.
                if (s == null || !ga.isVertexAction()) return;
                if (ga.isAdditionAction())
                    s.stats.put(ga.getVertex(), s.build_vstat());
                else if (ga.isRemoveAction())
                    s.stats.remove(ga.getVertex());
            }
        };
    }

    /**
     * the_gl is transient, so a deserialized search has no listener and does not track vertex
     * changes until add_gl is called again.
     */
    protected void finalize() {
        // stop updating
        if (the_gl != null) the_graph.removeGraphListener(the_gl);
    }

    // empty the stat table and create all new objects for the vertices of
    // the_graph
    public void hardInit() {
        // This drops every VStat, including subclass data, and builds a new one for each vertex
        // currently in the graph.
        stats.clear();

        Enumeration ven = vertices();
        while (ven.hasMoreElements())
            stats.put(ven.nextElement(), build_vstat());
    }

    // initialization of the search before each actual traversal starts;
    // non-destructive
    public void initSearch() {
        // This reuses the existing VStat objects and resets only what clearVStat resets, so a
        // subclass VStat with extra fields must override clearVStat. An empty table falls back to
        // hardInit.
        if (!stats.isEmpty()) {
            Enumeration sen = stats.elements();
            while (sen.hasMoreElements())
                ((VStat) sen.nextElement()).clearVStat();

        } else
            hardInit();
    }

    /**
     * Find a path between two vertices by following the parent edges of the
     * last search back from the goal. If there is no full path between the
     * vertices <code>null</code> is returned.
     */
    public Edge[] path(Vertex src, Vertex goal) {
        Edge[] p = null;
        Edge e;

        // A vertex counts as a path to itself only through a self-loop. Without one, the
        // parent-edge walk below is used.
        if (src.equals(goal) && (e = the_graph.getEdge(src, goal)) != null) { // a self-loop
            return new Edge[] { e };
        }
        ArrayList ap = new ArrayList(50);
        // A goal with no parent edge is either unreached or a root of the search forest, so there
        // is no path.
        if ((e = getParentEdge(goal)) == null) return p; // no path

        // walk back the parent edges on the search tree until an edge
        // leaving src is reached
        do {
            if (e.src().equals(src)) {
                ap.add(e);
                p = new Edge[ap.size()];
                ap.toArray(p);
                ArrayUtils.reverse(p);
                return p;
            } else
                ap.add(e);
        } while ((e = getParentEdge(e.src())) != null);

        // The walk reached a root without leaving src, so goal is not below src in the last
        // search.
        return null;
    }

    /**
     * Traverse the whole graph from a predetermined start node. Until all
     * vertices in the graph are traversed the graph is still in the middle of
     * the search.
     */
    public void traverse() {
        traverse(getAnyVertex());
    }

    /**
     * Traverse the whole graph from the given start node.
     * 
     * @see SCC for details.
     */
    abstract public void traverse(Vertex start);

    /**
     * Traverse all the vertices reachable from the starting vertex disregarding
     * possible edges not connected to this sub component.
     */
    public void traverseReachable(Vertex start) {
        traverseReachable(start, null);
    }

    /**
     * Traverse all the vertices reachable from the given start vertex till the
     * given last vertex is reached, visiting only white vertices.
     */
    public boolean traverseReachable(Vertex v, Vertex foretoldXup) {
        return traverseReachable(v, foretoldXup, WHITE);
    }

    /**
     * Traverse all the vertices reachable from the given start vertex
     * <Em>ONLY</Em> if they are of the given color, till the given last vertex
     * is reached.
     * 
     * @see SCC for details.
     */
    public abstract boolean traverseReachable(Vertex v, Vertex foretoldXup,
            int color);

    /**
     * Find all of the vertices that are reachable from the given vertex, that
     * is the target vertices of the edges traversed from it. The current
     * traversal actions are restored afterwards.
     */
    public Vertex[] reachable(Vertex start) {
        // The initial capacity is at least 50, otherwise half the vertex count (400 vertices gives
        // 200). The table is used as a set, so a vertex reached by several edges is listed once.
        final Hashtable ht = new Hashtable(Math.max(50, the_graph.sizeOfV() / 2));
        // The current actions are saved so the finally block can restore them even if the
        // traversal throws.
        TraverseAction inta = the_ta;
        TraverseAction pta = post_ta;
        TraverseAction prta = pre_ta;

        try {
            the_ta = new TraverseAction() {
                public void call(Edge e) {
                    Vertex y = e.dst();
                    ht.put(y, y);
                }

                public void call(Vertex v) {
                }
            };
            // Only the edge hook collects results here; vertex hooks are switched off for this
            // run.
            post_ta = pre_ta = null;
            // This resets colors and parent edges, so the parent edges of any earlier traversal
            // (used by path and getParent) are lost.
            initSearch();
            traverseReachable(start);
        } finally {
            the_ta = inta;
            post_ta = pta;
            pre_ta = prta;
        }
        // The array follows the Hashtable's key order, not the traversal order. The start vertex
        // is included only if some traversed edge ends at it.
        Vertex[] ra = new Vertex[ht.size()];
        int i = 0;
        Enumeration ke = ht.keys();
        while (ke.hasMoreElements()) {
            ra[i] = (Vertex) ke.nextElement();
            i++;
        }
        return ra;
    }

    /**
     * The search strategy should be independent of the actual implementation of
     * the graph, therefore enumerations should be used instead of arrays during
     * searches.
     */
    public Enumeration vertices() {
        return the_graph.vertices();
    }

    /**
     * By default only out-edges are followed, so the search respects edge direction. Overriding
     * this changes what counts as a neighbour.
     */
    protected Edge[] edgesFor(Vertex v) {
        return the_graph.outEdges(v);
    }

    protected Vertex getAnyVertex() {
        return the_graph.getAnyVertex();
    }

    // ============================ search methods
    // ============================
    // The action hooks call the set traversal actions; they do nothing when no
    // action is set.
    // **************************************************************************

    protected void do_post_ta(Vertex v) {
        if (post_ta != null) post_ta.call(v);
    }

    protected void do_pre_ta(Vertex v) {
        if (pre_ta != null) pre_ta.call(v);
    }

    protected void do_ta(Edge e) {
        if (the_ta != null) the_ta.call(e);
    }

    public String toString() {
        // The capacity assumes about 10 characters per vertex; StringBuffer grows if more are
        // needed.
        StringBuffer sb = new StringBuffer(the_graph.sizeOfV() * 10);
        VStat vs;
        Vertex key;
        Enumeration en = stats.keys();
        while (en.hasMoreElements()) {
            key = (Vertex) en.nextElement();
            vs = getVStat(key);
            sb.append(key.toString());
            sb.append(": ").append(vs.toString()).append("\n");
        }
        return sb.toString();
    }

    public void setTraverseAction(TraverseAction ta) {
        the_ta = ta;
    }

    public void setPostTA(TraverseAction ta) {
        post_ta = ta;
    }

    public void setPreTA(TraverseAction ta) {
        pre_ta = ta;
    }

    public void clearActions() {
        the_ta = post_ta = pre_ta = null;
    }

    public void clearTraverseAction() {
        the_ta = null;
    }

    public void clearPostTA() {
        post_ta = null;
    }

    public void clearPreTA() {
        pre_ta = null;
    }

    public TraverseAction getTraverseAction() {
        return the_ta;
    }

    public TraverseAction getPostTA() {
        return post_ta;
    }

    public TraverseAction getPreTA() {
        return pre_ta;
    }

    public GraphView getTheGraph() {
        return the_graph;
    }

    /**
     * Asking about an unknown vertex creates a WHITE entry with no parent edge, so the result is
     * null rather than an error.
     */
    public Edge getParentEdge(Vertex v) {
        return getVStat(v).parent_edge;
    }

    public Vertex getParent(Vertex v) {
        Edge pe = getParentEdge(v);
        return (pe == null) ? null : pe.src();
    }

    /**
     * Reads create entries lazily, so a query for any vertex adds it to stats as a side effect.
     */
    protected VStat getVStat(Vertex v) {
        VStat vs = (VStat) stats.get(v);
        if (vs == null) stats.put(v, vs = build_vstat());
        return vs;
    }

    public int getColor(Vertex v) {
        return getVStat(v).color;
    }

    protected void setParentEdge(Vertex v, Edge e) {
        getVStat(v).parent_edge = e;
    }

    protected void setColor(Vertex v, int colr) {
        getVStat(v).color = colr;
    }

    public boolean isWhite(Vertex v) {
        return (getColor(v) == WHITE);
    }

    public boolean isGrey(Vertex v) {
        return (getColor(v) == GREY);
    }

    public boolean isBlack(Vertex v) {
        return (getColor(v) == BLACK);
    }

    /**
     * VStat keeps vertex specific information required by the search. A
     * subtype of this class can be used to encode more information relating to
     * a certain search characteristics.
     */
    public class VStat implements Serializable {
        /**
         * parent_edge keeps track of the edges in the search forest; it is the
         * edge through which the search reached this vertex. parent_edge is
         * used for path finding.
         */
        public Edge parent_edge;

        /**
         * color is the search color added to the vertex for easy search related
         * operations. e.g. white vertex is one which the search did not touch
         * yet, grey vertex is the one that is on the frontier and is being
         * worked on. Black vertex is the one the search is finished with.
         * Colors (WHITE, GREY, BLACK) are defined in Search.
         */
        public int color;

        public VStat() {
            clearVStat();
        }

        public void clearVStat() {
            parent_edge = null;
            color = WHITE;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer(50);
            sb.append('<').append(
                    parent_edge == null ? null : parent_edge.toString());
            sb.append(',').append(color).append('>');
            return sb.toString();
        }
    }

    protected VStat build_vstat() {
        return new VStat();
    }
}

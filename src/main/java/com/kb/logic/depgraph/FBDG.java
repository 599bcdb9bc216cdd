package com.kb.logic.depgraph;

import com.kb.graph.Edge;
import com.kb.graph.GraphView;
import com.kb.graph.LEdge;
import com.kb.graph.Vertex;
import com.kb.graph.gui.GraphAction;
import com.kb.graph.gui.GraphListener;
import com.kb.logic.Formula;
import com.kb.logic.Term;
import com.kb.logic.util.FormulaBank;
import com.kb.logic.util.MetaCallUtils;

import java.io.Serializable;
import java.util.Enumeration;

/** 
  This stands for the FormulaBank with a dependency graph inside.
  The dependency graph is updated on every add and delete.
  */
public class FBDG extends FormulaBank implements DependencyGraph {

  /**
   * The graph kept beside the bank's formulas. add(Formula, Serializable) and deleteFID update it
   * together with the bank.
   */
  private AdjListDepGraph  the_dg;

  public FBDG() { this(500); }

  /**
   * The same initialCapacity is passed as both arguments. The no-argument constructor uses 500.
   */
  public FBDG(int initialCapacity) {
    super();
    the_dg = new AdjListDepGraph(initialCapacity, initialCapacity);
  }

  /**
   * This is a renamed delete and returns whatever delete returns.
   */
  public Object remove(Formula the_f) { return delete(the_f); }

  public Object replace(Formula the_old_f, Formula the_new_f) {
    update(the_old_f, the_new_f);
    return the_new_f;
  }

  public synchronized Object deleteFID(Object formula_key) {
    // The formula is looked up before the bank deletes it, because the graph is updated from the
    // formula, not the id. An unknown id skips the graph and still goes to the bank.
    Formula the_f = formulaForId(formula_key);
    if (the_f != null) {
      the_dg.remove(the_f);
    }
    return super.deleteFID(formula_key);
  }

  public synchronized Serializable add(Formula the_f, Serializable key) {
    // The bank runs first and the graph second. The graph add runs whatever key the bank returns.
    Serializable the_pk = super.add(the_f, key);
    the_dg.add(the_f);
    return the_pk;
  }

  //////////////////////////////////////////////////////////
  // DependencyGraph methods
  //////////////////////////////////////////////////////////

  public DGVertex getDGVertex(Term the_key) {
    return the_dg.getDGVertex(the_key);
  }

  public DGEdge getDGEdge(DGEdge the_edge) { 
    return the_dg.getDGEdge(the_edge);
  }

  /**
   * Deletes every formula touching the_dgv, outgoing first and then incoming, and then drops the
   * vertex itself. Returns null for a null vertex or one not in the graph.
   */
  public Object removeDGVertex(DGVertex the_dgv) {
    if (the_dgv == null || !containsVertex(the_dgv))
      return null;
    else {
      // find appropriate formulas
      Formula[] fs_to_remove = getOutFormulas(the_dgv);
      for (int i = 0; i < fs_to_remove.length; i++)
	delete(fs_to_remove[i]);
      // The incoming list is fetched only after the outgoing deletes have run, so it reflects the
      // graph as it is by then.
      fs_to_remove = getInFormulas(the_dgv);
      for (int i = 0; i < fs_to_remove.length; i++)
	delete(fs_to_remove[i]);
      // break the reference
      the_dg.removeDGVertex(the_dgv);
      return the_dgv;
    }
  }

  /**
   * Only the outgoing formulas are removed. The vertex and its incoming formulas stay.
   */
  public Object removeConc(DGVertex the_dgv) {
    if (the_dgv == null || !containsVertex(the_dgv))
      return null;
    else {
      // find appropriate formulas
      Formula[] fs = getOutFormulas(the_dgv);
      for (int i = 0; i < fs.length; i++)
	remove(fs[i]);
      return the_dgv;
    }
  }

  /**
   * From here on the graph queries are answered by the_dg alone, not by the bank.
   */
  public boolean isStratified() { return the_dg.isStratified(); }
  public DGEdge[] getNegEdges() { return the_dg.getNegEdges(); }
  public DGVertex[] getAdjDGVs(DGVertex u) {return the_dg.getAdjDGVs(u); }
  public DGVertex[] getNegAdjs(DGVertex u) {return the_dg.getNegAdjs(u); }
  public boolean isNegAdj(DGVertex u, DGVertex v) {
    return the_dg.isNegAdj(u, v);
  }
  public DGVertex[] getPosAdjs(DGVertex u) {return the_dg.getPosAdjs(u); }
  public DGEdge[] getEdges(Formula the_s) { return the_dg.getEdges(the_s); }
  public Formula[] getOutFormulas(DGVertex the_dgv) {
    return the_dg.getOutFormulas(the_dgv);
  }
  public Formula[] getInFormulas(DGVertex the_dgv) {
    return the_dg.getInFormulas(the_dgv);
  }
  public DGEdge[] getNegCycle() { return the_dg.getNegCycle(); }
  public DGEdge[] getCycle() { return the_dg.getCycle(); }
  public DGEdge[] fillOutDGPath(DGEdge[] edges) {
    return the_dg.fillOutDGPath(edges);
  }
  public int sizeOfNegE() { return the_dg.sizeOfNegE(); }
  public int numberOfStrata() { return the_dg.numberOfStrata(); }
  public DGEdge[] getOutDGEdges(DGVertex the_dgv) {
    return the_dg.getOutDGEdges(the_dgv);
  }
  public DGEdge[] getInDGEdges(DGVertex the_dgv) {
    return the_dg.getInDGEdges(the_dgv);
  }
  public Term[] dependencies(Term the_key, Term[] q_terms){ 
    return the_dg.dependencies(the_key, q_terms);
  }
  public Term[] dependencies(Term the_key) { 
    return the_dg.dependencies(the_key);
  }
  public boolean dependsOn(Term the_key, Term spouse) { 
    return the_dg.dependsOn(the_key, spouse);
  }
  public Term[] contributesTo(Term the_key) { 
    return the_dg.contributesTo(the_key);
  } 
  public Term[] contributesTo(Term the_key, Term[] recursive_keys) { 
    return the_dg.contributesTo(the_key, recursive_keys);
  } 

  /**
   * the_dg is still null while the FormulaBank constructor runs, so a clear() reached from there
   * must not touch it.
   */
  public void clear() {
    if (the_dg != null)
      the_dg.clear();
    // The graph is cleared first, then the bank.
    super.clear();
  }

  ////////////////////////////////////////////////////////////
  // LabeledGraphView
  ////////////////////////////////////////////////////////////

  /** 
    @return true if an edge from u to v with label l is present in this.
    @param l label to query for
    */
  public boolean containsLEdge(Vertex u, Vertex v, Object l) {
    return the_dg.containsLEdge(u, v, l);
  }

  /** 
    If exists, then get Edge including Vertex and label attributes.
    @param l the_label label to look for
    @return the_edge LEdge if it exists in this LabeledGraphView, null 
    otherwise or if there is no match.
    */
  public LEdge getLEdge(Vertex u, Vertex v, Object l) {
    return the_dg.getLEdge(u, v, l);
  }

  /**
    @param the_label to match 
    @return array of LEdges that have the_label
    */
  public LEdge[] getEdgesWithLabel(Object the_label) {
    return the_dg.getEdgesWithLabel(the_label);
  }

  /**
    @param the_label to match in outgoing edges for this node
    @return array of LEdges that have the_label, null otherwise
    */
  public LEdge[] outEdgesWithLabel(Vertex u, Object the_label) {
    return the_dg.outEdgesWithLabel(u, the_label);
  }

  /**
    @param the_label to match in incoming edges for this node
    @return array of LEdges that have the_label, null otherwise
    */
  public LEdge[] inEdgesWithLabel(Vertex u, Object the_label) {
    return the_dg.inEdgesWithLabel(u, the_label);
  }

  /** 
    @return array of edges coming into u
    */
  public LEdge[] inLEdges(Vertex u) {
    return the_dg.inLEdges(u);
  }

  /** 
    @return array of edges coming out of u
    */
  public LEdge[] outLEdges(Vertex u) {
    return the_dg.outLEdges(u);
  }

  /** 
    @return the edges of the path filled out
    */
  public LEdge[] fillOutPath(LEdge[] path_edges) {
    return the_dg.fillOutPath(path_edges);
  }

  /////////////////////////////////////////////////////////////
  // GraphView interface methods
  /////////////////////////////////////////////////////////////

  /** 
    @return true if this contains v
    @param v vertex to query for
    */
  public boolean containsVertex(Vertex v) { 
    // Vertex and edge queries see only the graph and never consult the bank's formulas.
    return the_dg.containsVertex(v);
  }

  /**
    @return true if this contains edge that has src u and dest v
    @param u src
    @param v dest
    */
  public boolean containsEdge(Vertex u, Vertex v) {
    return the_dg.containsEdge(u, v);
  }

  /** 
    @return matching Vertex if it exists in this graph and null otherwise
    @param key object with respect to which the return Vertex needs to 
    provide hashCode and equals.
    */
  public Vertex getVertex(Object key) { return the_dg.getVertex(key); }
  
  /** 
    get a match to edge based on src/dest is removed first from edge 
    @param edge the_edge a single edge query that specifies src and dest.
    @return the_edge matching Edge to edge if it exists, 
    null otherwise or if there is no match.
    */
  public Edge getEdge(Edge edge) {
    return the_dg.getEdge(edge);
  }

  /** 
    An equivalent to getEdge(Edge).
    @return the_edge matching Edge if it exists, 
    null otherwise or if there is no match.
    */
  public Edge getEdge(Vertex u, Vertex v) {
    return the_dg.getEdge(u, v);
  }

  /** 
    @return array of vertices that are incoming from u
    @param u vertex to look for incoming edges.
    */
  public Vertex[] getInVertices(Vertex u) { return the_dg.getInVertices(u); }

  /**
    @return array of adjacent Vertices of u
    @param u vertex a vertex
    */
  public Vertex[] getAdjs(Vertex u) { return the_dg.getAdjs(u); }

  /**
    @return array of outgoing edges for u
    @param u vertex a vertex with outgoing edges
    @return outgoing array of edges
    */
  public Edge[] outEdges(Vertex u) { return the_dg.outEdges(u); }

  /**
    @param u vertex
    @return number of outgoing edges
    */
  public int numOfOuts(Vertex u) { return the_dg.numOfOuts(u); }

  /**
    @param u vertex
    @return number of incoming edges
    */
  public int numOfIns(Vertex u) { return the_dg.numOfIns(u); }

  /** 
    @return true if u does not have any incoming edges
    @param u vertex
    */
  public boolean isRoot(Vertex u) { return the_dg.isRoot(u); }

  /**
    @param u vertex
    @return true if u does not have any outgoing edges
    */
  public boolean isLeaf(Vertex u) { return the_dg.isLeaf(u); }

  /**
    @return array of incoming edges for u
    @param u vertex
    */
  public Edge[] inEdges(Vertex u) { return the_dg.inEdges(u); }

  /**
    @return Enumeration of all Vertices of graph.
    */
  public Enumeration vertices() { return the_dg.vertices(); }

  /**
    @return Enumeration of all Edges of graph.
    */
  public Enumeration edges() { return the_dg.edges(); }

  /** 
    @return number of vertices
    */
  public int sizeOfV() { return the_dg.sizeOfV(); }

  /** 
    @return number of edges
    */
  public int sizeOfE() { return the_dg.sizeOfE(); }

  /** 
    @return true if empty, number of vertices == 0
    */
  public boolean isEmptyV() { return the_dg.isEmptyV(); }

  /** 
    @return true if empty, number of edges == 0
    */
  public boolean isEmptyE() { return the_dg.isEmptyE(); }

  /** 
    @return array of edges on the path from u to v. 
    */
  public Edge[] path(Vertex u, Vertex v) { return the_dg.path(u, v); }

    /**
    @return transpose of the graph
    */
  public GraphView transpose() { return the_dg.transpose(); }

    /**
    @return any vertex
    */
  public Vertex getAnyVertex() {return the_dg.getAnyVertex(); }

    /**
    @return roots
    */
  public Vertex[] roots() {return the_dg.roots(); }

    /**
    @return leaves
    */
  public Vertex[] leaves() {return the_dg.leaves(); }

    /**
    @return the sources of the given edges
    */
  public Vertex[] sourcesForEdges(Edge[] the_es) {
    return the_dg.sourcesForEdges(the_es); 
  } 

  ///////////////////////////////////////////////////////////
  // GraphListener methods
  ///////////////////////////////////////////////////////////

  public void notifyGL(GraphAction ga) { the_dg.notifyGL(ga); }

  /**
   * Listeners are registered on the_dg, so they receive the graph's notifications.
   */
  public void addGraphListener(GraphListener gl) { 
    the_dg.addGraphListener(gl); 
  }

  public void removeGraphListener(GraphListener gl) { 
    the_dg.removeGraphListener(gl); 
  }
  
  /**
    @param the_mcu meta call utils used
    */
  public void setMCU(MetaCallUtils the_mcu) {
    // The bank and the graph are given the same MetaCallUtils so they agree on meta calls.
    super.setMCU(the_mcu);
    the_dg.setMCU(the_mcu);
  }

}

package com.kb.logic.depgraph;

import com.kb.graph.AdjListLGraph;
import com.kb.graph.DFS;
import com.kb.graph.Edge;
import com.kb.graph.GraphView;
import com.kb.graph.LEdge;
import com.kb.graph.LoopException;
import com.kb.graph.LoopTA;
import com.kb.graph.Vertex;
import com.kb.graph.gui.GraphAction;
import com.kb.logic.Formula;
import com.kb.logic.Term;
import com.kb.logic.util.FormulaEnum;
import com.kb.logic.util.MetaCallUtils;
import com.kb.logic.util.ParsingInfo;
import com.kb.util.ArrayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.Stack;

/**
* This class implements a DependencyGraph internally maintained as an AdjListLGraph:
* Labelled edges with indexed vertices.
*<BR><BR>
* To add a formula f to the DG, call add(f). This adds "POS" edges from each
* conclusion functor to each positive antecedent functor, and "NEG" edges
* to each negative antecedent functor. Correspondingly, call
* remove(f) in order to remove a formula from the graph.
*
* <BR><BR>
* Upon additions or deletions, action listeners are notified if actions
* are enabled.
*/



public class AdjListDepGraph extends AdjListLGraph implements DependencyGraph  {
   
   private static final ArrayList integers = new ArrayList(500);
   
   private final ArrayList negative_edges = new ArrayList();
   
                 private final Hashtable f2es = new Hashtable();
                 // Map Formula --> list of edges
                 private ParsingInfo parsing_info;
                 
                 
                 
                 private MetaCallUtils     the_mcu;
                 
                 // Auxiliary set of vertices touched while removing a formula
                 private final Hashtable the_vht = new Hashtable(50);
                 
    private transient GraphView the_tg;
    
    private transient DFS tg_dfs;
                 
                 
                 
                 
    private transient DFS dp_dfs;
                 
                 // DFS over this graph used for cycle detection
    private transient DFS cdfs;
                 
                 
                 
                 
                 static {
                    
       // cache of Integer objects from 0 to 30; extended on demand
       for(int i = 0; i <= 30; i++) {
          integers.add(new Integer(i));    
       }
       
       
    }
                 
                 
                 
                 // Constructors ======================================================
                 /**
                  * Constructor for a DependencyGraph. Capacity is 500, expansion
                  * is 500.
                  */
    public AdjListDepGraph() {
       this(500, 500);
    }
    
    
    public AdjListDepGraph(int vcap_,
                           int ecap_) {
                              super(vcap_, ecap_);
                           }
    
    public AdjListDepGraph(DependencyGraph clone_me_) {
       this(clone_me_.sizeOfV(), clone_me_.sizeOfE());
       // Careful: set MCU *before* adding formulas
       MetaCallUtils the_clone_mcu_ = clone_me_.getMCU();
       if(the_clone_mcu_ != null) {
          setMCU(the_clone_mcu_);    
       }
       Enumeration formulas_ = clone_me_.elements();
       while(formulas_.hasMoreElements()) {
          Formula  next_f_ = (Formula) formulas_.nextElement();
          add(next_f_);
       }
    }
                 
                 
                 
                 
                 // public methods (  interface DependencyGraph) ===================================
                 
                 
    /** Convenience method.
    *  Removes <old_f_> from this DependencyGraph and adds <new_f_>.
    */
    public synchronized Object replace(Formula old_f_,
                                       Formula new_f_) {
                                          remove(old_f_);
                                          return add(new_f_);
                                       }
    
    
    public synchronized Serializable add(Formula formula_) {
       
       Term[] conclusion_fs_= formula_.concFunctors(the_mcu);
       Term[] pos_ant_fs_= formula_.posAnteFunctors(the_mcu);
       Term[] neg_ant_fs_= formula_.negAnteFunctors(the_mcu);
       ArrayList edge_container = (ArrayList) f2es.get(formula_);
       if(edge_container == null) {
          edge_container = new ArrayList(pos_ant_fs_.length + neg_ant_fs_.length);
          f2es.put(formula_, edge_container);
       }
       
       for(int i = 0; i < conclusion_fs_.length; i++) {
          Term conc_fun_ = conclusion_fs_[i];
          DGVertex conc_v_ = add_dgv(conc_fun_);
          for(int j = 0; j < pos_ant_fs_.length; j++) {
             Term pos_af_ = pos_ant_fs_[j];
             DGVertex v1_ = add_dgv(pos_af_);
             DGEdge ne_ = new DGEdge(conc_v_, v1_, formula_, "POS");
             if(addEdge(ne_) == ne_) {       // only if the formula changed the DG...
                edge_container.add(ne_);
             }
          }
          for(int j = 0; j < neg_ant_fs_.length; j++) {
             Term neg_af_ = neg_ant_fs_[j];
             DGVertex v2_ = add_dgv(neg_af_);
             DGEdge ne_ = new DGEdge(conc_v_, v2_, formula_, "NEG");
             if(addEdge(ne_) == ne_) {    // only if the formula changed the DG...
                edge_container.add(ne_);
                negative_edges.add(ne_);
             }
          }
       }
       
       if(isActionsEnabled()) {
          notifyGL(new DepGraphAction(this, GraphAction.ADDITION, formula_));    
       }
       invalidate();
       
       return formula_;
    }
    
    private DGVertex add_dgv(Term term_) {
       DGVertex v_ = getDGVertex(term_);
       if(v_ == null) {
          v_ = addDGVertex(term_);
       }
       return v_;
    }
                 
                 
    /** Removes all DGEdges mapped to <formula_>, and the vertices left isolated;
     * returns <formula_>, or <b>null</b> if the formula is not mapped
     * in this graph. Notifies action listeners by means of DepGraphActions.
     */
    public synchronized Object remove(Formula formula_) {
       ArrayList f_es_ = getFormMapping(formula_);
       if(f_es_ == null) {
          return null;  
       }
       deleteFormMapping(formula_);
       DGEdge[] f_es__ = new DGEdge[f_es_.size()];
       f_es_.toArray(f_es__);
       the_vht.clear();
       for(int i = 0; i < f_es__.length; i++) {
          super.removeEdge(f_es__[i]);
          if(f_es__[i].isNeg()) {
             negative_edges.remove(f_es__[i]);
          }
          Vertex u = f_es__[i].src();
          Vertex v = f_es__[i].dst();
          
          the_vht.put(u, u);
          the_vht.put(v, v);
       }
       if(isActionsEnabled()) {
          notifyGL(new DepGraphAction(this, GraphAction.REMOVE, formula_));    
       }
       
       // throw out isolated vertices
       //======================================================
       
       Enumeration vs_ = the_vht.keys();
       while(vs_.hasMoreElements()) {
          Vertex v_ = (Vertex) vs_.nextElement();
          if(isLeaf(v_) && isRoot(v_)) {
             removeVertex(v_);
          }
       }
       
       return formula_;
    }
                 
                 
    /** Returns the (pairwise different) set of Formula objects
    * currently in this graph object.
    */
    public FormulaEnum formulas() {
       return new FormulaEnum(f2es.keys());
    }
                 
                 
                 
    /** Returns  pairwise different set of the <code>Formula</code> objects
    * currently in this graph object.
    */
    public Enumeration elements() {
       return f2es.keys();
    }
                 
                 
                 
                 
                 
                 // public methods (Graph) ===================================
                 
                 
    /**
    *  Adds a new vertex with the given term to this Graph. 
    *
    */
    protected DGVertex addDGVertex(Term v_) {
       DGVertex gv__ = new DGVertex(v_);
       DGVertex gv_ = (DGVertex) add_vertex(gv__);
       if(gv_ == gv__) {
          invalidate();    // set of vertices was changed
       }
       return gv_;
    }
    
    
                 /**
                  *  Overrides super.addVertex(). DGVertices can only be associated
                  * with a Term.
                  * @param v_ must be a Term.
                  * @return the vertex in this graph for the term.
                  */
    public Vertex addVertex(Serializable v_) {
       return addDGVertex((Term) v_);
    }
                 
                 
    public DGVertex getDGVertex(Term vt_) {
       DGVertex v_ = (DGVertex) getVertex(vt_);
       return v_;    
    }
                 
                 
                 
                 
                 
    public DGEdge getDGEdge(DGEdge e_) {
       DGEdge ret_ = (DGEdge) getEdge(e_);
       return ret_;
    }
                 
                 
                 
                 
    public Formula[] getOutFormulas(DGVertex v_) {
       LEdge[] out_es_ = outLEdges(v_);
       ArrayList fs_ = new ArrayList(out_es_.length);
       for(int i = 0; i < out_es_.length; i++) {
          Formula f_ = ((DGEdge) out_es_[i]).getFormula();
          if(! fs_.contains(f_)) {
             fs_.add(f_);    
          }
       }
       Formula[] ret_ = new Formula[fs_.size()];
       fs_.toArray(ret_);
       return ret_;
    }
    
    
                 
    public Formula[] getInFormulas(DGVertex v_) {
       LEdge[] in_es_ = inLEdges(v_);
       ArrayList fs_ = new ArrayList(in_es_.length);
       for(int i = 0; i < in_es_.length; i++) {
          Formula f_ = ((DGEdge) in_es_[i]).getFormula();
          if(! fs_.contains(f_)) {
             fs_.add(f_);    
          }
       }
       Formula[] ret_ = new Formula[fs_.size()];
       fs_.toArray(ret_);
       return ret_;
    }
    
    
    
                 
    /** Remove the Edge. Overrides super.removeEdge.
    *
    */
    public boolean removeEdge(Edge e_) {
       DGEdge v_ = (DGEdge) e_;
       if(!super.removeEdge(e_)) {
          return false;
       }
       if(v_.isNeg()) {
          negative_edges.remove(e_);
       }
       deleteFormMapping(v_.getFormula(), v_);
       invalidate();
       return true;
    }
                 
                 
                 
    /** Removes the edge; returns true if the edge was in the Graph
    * and could be removed, false otherwise.
    */
    protected boolean removeDGEdge(DGEdge e_) {
       return removeEdge(e_);
    }
                 
                 
    /** Returns true if there is no cycle through a negative edge.
    */
    public boolean isStratified() {
       DGEdge[] dge = getNegCycle();
       return (dge == null);    
    }
                 
                 
    /** Returns the (pairwise different) set of negative
    * <code>DependencyGraph.Edge</code> objects in the
    * DependencyGraph.
    */
    public DGEdge[] getNegEdges() {
       DGEdge[] ret_ = new DGEdge[negative_edges.size()];
       negative_edges.toArray(ret_);
       return ret_;
    }
                 
                 
                 
    /** Returns all functors which are
    * negatively connected from <code>v_</code>.
    */
    public DGVertex[] getNegAdjs(DGVertex v_) {
       DGVertex[] adjs_ = getAdjDGVs(v_);
       ArrayList neg_adjs_ = new ArrayList(adjs_.length);
       
       for(int i = 0; i < adjs_.length; i++) {
          DGVertex next_ = adjs_[i];
          if(containsLEdge(v_, next_, "NEG")) {
             neg_adjs_.add(next_);    
          }
       }
       DGVertex[] ret_ = new DGVertex[neg_adjs_.size()];
       neg_adjs_.toArray(ret_);
       return ret_;
    }
    
    
                 
    public boolean isNegAdj(DGVertex u_,
                            DGVertex v_) {
                               return containsLEdge(u_, v_, "NEG");
                            }
    
    
                 /** Returns all functors which are
    * positively connected from <code>v_</code>.
    */
    public DGVertex[] getPosAdjs(DGVertex v_) {
       DGVertex[] adjs_ = getAdjDGVs(v_);
       ArrayList pos_adjs_ = new ArrayList(adjs_.length);
       
       for(int i = 0; i < adjs_.length; i++) {
          DGVertex next_ = adjs_[i];
          if(containsLEdge(v_, next_, "POS")) {
             pos_adjs_.add(next_);    
          }
       }
       DGVertex[] ret_ = new DGVertex[pos_adjs_.size()];
       pos_adjs_.toArray(ret_);
       return ret_;
    }
                 
                 
                 
    /** Returns all adjacent vertices of v_ as DGVertex objects.
    */
    public DGVertex[] getAdjDGVs(DGVertex v_) {
    
    
       Vertex[] adjs_ = getAdjs(v_);
       DGVertex[] ret_ = new DGVertex[adjs_.length];
       System.arraycopy(adjs_,
                        0,
                        ret_,
                        0,
                        adjs_.length);
       return ret_;
    }
                 
                 
                 
    /** Returns all edges mapped to the formula <code>f_</code>, both
    * positive and negative edges.
    */
    public DGEdge[] getEdges(Formula f_) {
       ArrayList f_es_ = getFormMapping(f_);
       if(f_es_ == null) {
          return new DGEdge[0];
       }
       DGEdge[] ret_ = new DGEdge[f_es_.size()];
       
       f_es_.toArray(ret_);
       return ret_;
    }
                 
                 
    /** Returns a (negative) cycle in the structure, if one
    * exists, <code>null</code> otherwise.
    */
    public DGEdge[] getNegCycle() {
       DGEdge[]                     ret_ = null;
       DGEdge[] neg_edges_ = getNegEdges();
       
       int size_ = negative_edges.size();
       for(int i = 0; i < size_; i++) {
          DGEdge next_ = (DGEdge) negative_edges.get(i);
          
          // find path from the dst vertex back to the src vertex
          if(!f2es.containsKey(next_.getFormula())) {
             continue;    
          }
          Vertex src_ = next_.src();
          Vertex dst_ = next_.dst();
          if(src_.equals(dst_)) {
             return new DGEdge[]{next_};
          }
          if(isRoot(src_)) {
             continue;    
          }
          if(isLeaf(dst_)) {
             continue;    
          }
          Edge[] p_ = path(dst_, src_, true);
          if(p_ != null) {
             // negative edge followed by the path
             ret_ = new DGEdge[p_.length + 1];
             ret_[0] = next_;
             System.arraycopy(p_, 0, ret_, 1, p_.length);
             break;
          }
       }
       return ret_;
    }
                 
                 
                 
    public DGEdge[] getCycle() {
       if(cdfs == null) {
          cdfs = new DFS(this);
          cdfs.setTraverseAction(new LoopTA(cdfs));
       }
       try {
          cdfs.hardInit();
          cdfs.traverse();
       }
       catch(LoopException exception_) {
          if((exception_.loop == null) || (exception_.loop.length == 0)) {
             return null;
          }
          DGEdge[] ret_ = new DGEdge[exception_.loop.length];
          System.arraycopy(exception_.loop,
                           0,
                           ret_,
                           0,
                           exception_.loop.length);
          return ret_;
       }
       return null;
    }
                 
                 
    /** Deletes the mapping of formula <f> to its edges.
    */
    protected void deleteFormMapping(Formula f_) {
       f2es.remove(f_);
    }

    protected void deleteFormMapping(Formula f_,
                                     DGEdge e_) {
                                        ArrayList es_ = (ArrayList) f2es.get(f_);
                                        if(es_ == null) {
                                           return;    
                                        }
                                        es_.remove(e_);
                                        if(es_.isEmpty()) {
                                           f2es.remove(f_);    
                                        }
                                     }
                 
                 /** Returns the list of edges mapped to <f>, or null if none.
    */
    protected ArrayList getFormMapping(Formula f_) {
       
       ArrayList ret_ = (ArrayList) f2es.get(f_);
       return ret_;
       
    }
                 
                 
                 
    /** For each edge in Edge p_, adds all DGEdges with the same origin
    * and target nodes.
    */
    public DGEdge[] fillOutDGPath(DGEdge[] p_) {
       ArrayList all_es_ = new ArrayList(p_.length * 2);
       for(int i = 0; i < p_.length; i++) {
          all_es_.add(p_[i]);
          Vertex u_ = p_[i].src();
          Vertex v_ = (Vertex) p_[i].dst();
          p_[i].getLabel();
          Formula f_ = p_[i].getFormula();
          LEdge[] cur_es_ = outLEdges(u_);
          for(int j = 0; j < cur_es_.length; j++) {
             if(cur_es_[j].dst().equals(v_)) {
                if(!((DGEdge) cur_es_[j]).getFormula().equals(f_)) {
                   all_es_.add(cur_es_[j]);    
                }
             }
          }
       }
       DGEdge[] ret_ = new DGEdge[all_es_.size()];
       all_es_.toArray(ret_);
       return ret_;
    }
    
    
                 
    public void setParsingInfo(ParsingInfo pi) {
       this.parsing_info = pi;
    }
                 
    public ParsingInfo getParsingInfo()             {
                                                       return parsing_info;
                                                    }
    
                 
    /** Computes the number of strata by assigning integers to the vertices,
    * such that the target of a positive edge gets at least the number of
    * its source, and the target of a negative edge a greater number.
    *
    * @return
    *   -1 if no stratification exists; 1 if there are no negative edges;
    *   the highest assigned number otherwise.
    */
    public int numberOfStrata() {
       int size_ = sizeOfV();
       Hashtable h_ = new Hashtable(size_);
       Stack st_ = new Stack();
       st_.ensureCapacity(size_);
       Integer one_ = get_integer(1);
       // initiate all with 1
       Enumeration en_ = vertices();
       while(en_.hasMoreElements()) {
          Object key_ = en_.nextElement();
          h_.put(key_, one_);
       }
       
       // add all the vertices with a neg edge, and set number to 2;
       // highest_ bounds the possible number of strata
       int highest_ = 1;
       Integer next_ = get_integer(2);
       ListIterator lit_ = negative_edges.listIterator();
       while(lit_.hasNext()) {
          DGEdge next_e_ = (DGEdge) lit_.next();
          DGVertex next_v_ = (DGVertex) next_e_.dst();
          h_.put(next_v_, next_);
          st_.push(next_v_);
          highest_++;
       }
       
       if(st_.isEmpty()) {
          en_ = null;
          lit_ = null;
          return 1;    // there are not even negative edges
       }
       
       int max_ = 2;
       while(!st_.isEmpty()) {
          Vertex top_ = (Vertex) st_.pop();
          Integer toi_ = (Integer) h_.get(top_);
          int top_i_ = toi_.intValue();
          Edge[] out_es_ = outEdges(top_);
          for(int k = 0; k <  out_es_.length; k++) {
             DGEdge next_e_ = (DGEdge) out_es_[k];
             Vertex next_v_ = next_e_.dst();
             int nvi_ = ((Integer) h_.get(next_v_)).intValue();
             // if labeled "neg": >=   otherwise >
             if(next_e_.isNeg()) {
                if(nvi_ <= top_i_) {
                   int new_i_ = top_i_ + 1;
                   if(new_i_ > highest_) {
                      en_ = null;
                      lit_ = null;
                      return -1;
                   }
                   h_.put(next_v_, get_integer(new_i_));
                   st_.push(next_v_);
                   if(new_i_ > max_) {
                      max_ = new_i_;    
                   }
                }
             }
             else {
                if(nvi_ < top_i_) {
                   h_.put(next_v_, toi_);
                   st_.push(next_v_);
                }
             }
          }
       }
       en_ = null;
       lit_ = null;
       return max_;
    }
                 
                 
                 
                 
                 
                 
    public DependencyGraph cloneDG() {
       DependencyGraph clone_ = new AdjListDepGraph(this);
       return clone_;    
    }
    
    
    
                 
    /** If the vertex is in the graph, invokes remove on all formulas
    * associated with the vertex, and removes the vertex.
    * @return Null if the vertex is not in the graph; the removed vertex otherwise.
    */
    public Object removeDGVertex(DGVertex v_) {
       if((v_ == null) || (!containsVertex(v_))) {
          return null;
       }
       Formula[] out_fs_ = getOutFormulas(v_);
       for(int i = 0; i < out_fs_.length; i++) {
          remove(out_fs_[i]);    
       }
       Formula[] in_fs_ = getInFormulas(v_);
       for(int i = 0; i < in_fs_.length; i++) {
          remove(in_fs_[i]);    
       }
       invalidate();
       return super.removeVertex(v_);
    }
                 
                 
    /** Removes the vertex by means of super.removeVertex.
    */
    public Vertex removeVertex(Vertex v_) {
       return super.removeVertex(v_);
    }
                 
                 
    /** Invokes remove for all out-formulas of v_, if v_ is in the graph.
    *
    * @return v_ if it is in the graph; <code>null</code> otherwise.
    */
    public Object removeConc(DGVertex v_) {
       if((v_ == null) || (!containsVertex(v_))) {
          return null;
       }
       Formula[] out_fs_ = getOutFormulas(v_);
       for(int i = 0; i < out_fs_.length; i++) {
          remove(out_fs_[i]);    
       }
       return v_;
    }
                 
    /** Returns a new array of the edges going away from v_.
      * @param v_ the vertex from which the returned edges originate.
      */
                 public DGEdge[] getOutDGEdges(DGVertex v_) {
                    Edge[] es_ = outEdges(v_);
                    DGEdge[] dge_ = new DGEdge[es_.length];
                    System.arraycopy(es_, 0, dge_, 0, es_.length);
                    return dge_;
                 }
                 
                 
    /** Returns a new array of the edges leading to v_.
      * @param v_ the vertex to which the returned edges lead.
      */
                 public DGEdge[] getInDGEdges(DGVertex v_) {
                    Edge[] es_ = inEdges(v_);
                    DGEdge[] dge_ = new DGEdge[es_.length];
                    System.arraycopy(es_, 0, dge_, 0, es_.length);
                    return dge_;
                 }
                 
                 
    /** Returns all Terms reachable from a given term, or null if the
    * term is not in the graph.
    */
    public Term[] dependencies(Term vt_) {
       if(dp_dfs == null) {
          dp_dfs = new DFS(this);    
       }
       
       DGVertex v_ = getDGVertex(vt_);
       if(v_ == null) {
          return null;    
       }
       Vertex[] members_ = dp_dfs.reachable(v_);
       Term[] ret_ = new Term[members_.length];
       for(int i = 0; i < members_.length; i++) {    
          Term next_ = ((DGVertex) members_[i]).getTerm();
          ret_[i] = next_;
       }
       return ret_;
    }
    
    
                 
                 
                 /** Returns all terms contained in the second argument, which are reachable
    *  from a given term.
    */
    public Term[] dependencies(Term vt_,
                               Term[] vts2_) {
                                  Term[] all_deps_ = dependencies(vt_);
                                  if(all_deps_ == null) {
                                     return null;    
                                  }
                                  return (Term[]) ArrayUtils.intersect(new Term[][]{all_deps_, vts2_});
                               }
    
    
                 
                 /** Returns true if there is a path from <code>from_</code> to
                  * <code>to_</code>.
    */
    public boolean dependsOn(Term from_,
                             Term to_) {
                                if(dp_dfs == null) {
                                   dp_dfs = new DFS(this);    
                                }
                                DGVertex v_ = getDGVertex(from_);
                                if(v_ == null) {
                                   return false;    
                                }
                                DGVertex u_ = getDGVertex(to_);
                                if(u_ == null) {
                                   return false;    
                                }
                                dp_dfs.initSearch();
                                return dp_dfs.traverseReachable(v_, u_);
                             }
    
    
                 
    /** Return all terms which contribute to the given term, using
    *  the transposed graph.
    */
    public Term[] contributesTo(Term t_) {
       if(the_tg == null) {
          the_tg = transpose();
          tg_dfs = new DFS(the_tg);
       }
       DGVertex v_ = getDGVertex(t_);
       if(v_ == null) {
          return null;
       }
       Vertex[] vs_ = (Vertex[]) tg_dfs.reachable(v_);
       Term[] ret_ = new Term[vs_.length];
       for(int i = 0; i < ret_.length; i++) {
          DGVertex v = (DGVertex) vs_[i];    
          ret_[i] = v.getTerm();
       }
       return ret_;
    }
                 
                 
                 
    public Term[] contributesTo(Term t_,
                                Term[] ts_) {
                                   Term[] con_to_ = contributesTo(t_);
                                   if(con_to_ == null) {
                                      return null;    
                                   }
                                   return (Term[]) ArrayUtils.intersect(new Term[][]{con_to_, ts_});
                                }
    
    
                 
    /** Invalidates, and drops the cached transposed graph and DFS objects.
    */
    public void invalidate(int n_) {
       super.invalidate(n_);
       the_tg = null;
       tg_dfs = null;
       dp_dfs = null;
    }
    
    
    
               private static Integer get_integer(int i) {
                  if(i > (integers.size() - 1)) {
                     integers.ensureCapacity(i + 1);
                     for(int j = integers.size(); j <= i; j++) {
    integers.add(new Integer(j));    
                     }
                  }
    return (Integer) integers.get(i);
                  }
    
    
                 
    public int sizeOfNegE() {
       return negative_edges.size();
    }
                 
    
    /** Sets the meta call utils for this DependencyGraph.
      * It should be set *before* adding any formulas to the DependencyGraph.
    */
    public void setMCU(MetaCallUtils new_mcu_) {
       this.the_mcu = new_mcu_;
    }
                 
                 
                 
    public MetaCallUtils getMCU() {
       return the_mcu;
    }

}

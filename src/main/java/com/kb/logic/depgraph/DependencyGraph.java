package com.kb.logic.depgraph;

import com.kb.graph.LabeledGraphView;
import com.kb.logic.Formula;
import com.kb.logic.Term;
import com.kb.logic.util.FormulaEnum;
import com.kb.logic.util.MetaCallUtils;
import com.kb.logic.util.ParsingInfo;

import java.io.Serializable;
import java.util.Enumeration;

/**
  These are the methods available for the user in the dependency graph.
  */
public interface DependencyGraph extends LabeledGraphView {

  ////////////////////////////////////////////////////////////////////////
  // modifying methods
  ////////////////////////////////////////////////////////////////////////

  /**
    Add the_f to the dependency graph. 
    The return value can uniquely identify the formula in the bank.
    If add returns null then the formula was not added.
    returned value is the same as used get the formula back from bank.
    @param f formula to add to the bank and dep_graph.
    @return value that uniquly identifies the formula in the bank.
    @see FormulaBank
    */
  Serializable add(Formula f);

  /**
    This is a renamed delete in FormulaBank.
    @param f formula to remove.
    @return f if f is found, null otherwise.
    @see FormulaBank#delete
    */
  public Object remove(Formula f);

  /**
    This deletes all the formuals that contain the_dgv.
    @param the_dgv vertex to remove
    @return the_dgv if it was added, null otherwise.
    */
  public Object removeDGVertex(DGVertex the_dgv);

  /**
    This removes the conclusions of a DGVertex conclusion formulas.
    This uses remove.
    @param the_dgv dgvertex to remove its conclusions
    @return the_dgv if successful
    */
  public Object removeConc(DGVertex the_dgv);

  /**
    find the_old_f in the_formulas and replace it by the_new_f.
    @param the_old_f old formula to be replaced.
    @param the_new_f new formula to replace with.
    @return the_new_f.
    */
  public Object replace(Formula the_old_f, Formula the_new_f);

  ////////////////////////////////////////////////////////////////////////
  // non-modifying methods
  ////////////////////////////////////////////////////////////////////////

  /**
    Get the matching DGVertex based on database key. 
    @param the_key a query or a clause head.
    @return matching DGVertex to the key. 
    Null if the_key is not in vertices.
    */
  DGVertex getDGVertex(Term the_key);

  /**
    get a match to edge based on src/dest is removed first from edge.
    @param the_edge a DGEdge that does not have to do exist in the graph.
    @return matching DGEdge to edge if it exists, null otherwise.
    */  
  DGEdge getDGEdge(DGEdge the_edge);

  /**
    Get formulas that mention the_dgv.
    These are formulas that are left when we drop the_dgv.
    @param the_dgv vertex.
    @return an array of the formulas that originate from the_dgv.
    */
  Formula[] getOutFormulas(DGVertex the_dgv);

  /**
    Get formulas that mention the_dgv.
    These are formulas that have the_dgv in the head.
    @param the_dgv vertex.
    @return an array of the formulas that originate from the_dgv.
    */
  Formula[] getInFormulas(DGVertex the_dgv);

  /**
    @return true if the dependency graph is stratified, false otherwise.
    */
  boolean isStratified();

  /**
    @return a DGEdges on a cycle, null if none exists.
    */
  DGEdge[] getCycle();

  /**
    @return a DGEdges on a neg cycle, null if none exists.
    */
  DGEdge[] getNegCycle();

  /**
    @return all neg edges 
    */
  DGEdge[] getNegEdges();

  /**
    get publically all the neighbors of u.
    @param u vertex.
    @return array of all the vertices that are adjacent to u.
    */
  DGVertex[] getAdjDGVs(DGVertex u);

  /**
    get publically all the positive neighbors of u.
    @param u vertex.
    @return array of all the vertices that are positively adjacent to u.
    */
  DGVertex[] getPosAdjs(DGVertex u);

  /**
    get publically all the negative neighbors of u.
    @param u vertex.
    @return array of all the vertices that are negatively adjacent to u.
    */
  DGVertex[] getNegAdjs(DGVertex u);

  /**
    check if u is a negative neighbor of v.
    @param u vertex
    @param v vertex such that v is really negatively adjacent to u.
    */
  boolean isNegAdj(DGVertex  u, DGVertex v);  

  /**
    get based on a clause/query
    @param the_f query/clause 
    @return edges that contain the_f as c-clause or c-query.
    */
  DGEdge[] getEdges(Formula the_f);

  /**
    @param edges edges in the path but with vertices not setup correctly 
    @return correct DGEdges in the path, null if not valid path
    */
  public DGEdge[] fillOutDGPath(DGEdge[] edges);

  /**
    @return an enumeration of the_formulas.
    */
  FormulaEnum formulas();

  /**
    @return an enumeration of the_formulas.
    */
  Enumeration elements();

  /**
    Add additional info to an existing and/or new formula.
    This is done when a c-query or a c-clause is returned into GTD.
    @param the_pi parsing info.
    */
  void setParsingInfo(ParsingInfo the_pi);

  /**
    @return parsing information for the query at hand,
    null if none.
    */
  ParsingInfo getParsingInfo();

  /**
    @return the number of strata this dependency graph is stratified into.
    */
  int numberOfStrata();

  /**
    @param the_dgv vertex
    @return an array of all outgoing edges from the_dgv
    */
  DGEdge[] getOutDGEdges(DGVertex the_dgv);
  /**
    @param the_dgv vertex
    @return an array of all incoming edges into the_dgv
    */
  DGEdge[] getInDGEdges(DGVertex the_dgv);

  /**
    This returns the set of all vertices that must be recomputed
    before the_key. 
    Therefore, these must either be in the current model or 
    should directly contribute to the establishing of the_key.
    @param the_key key term
    @return array of terms in the dependency graph that the_key depends on.
    */
  public Term[] dependencies(Term the_key);

  /**
    This returns the set of all vertices that must be in the model
    before the_key. 
    @param the_key key term
    @param recursive_keys recursive keys
    @return array of terms in the dependency graph that the_key depends on.
    */
  public Term[] dependencies(Term the_key, Term[] recursive_keys);

  /**
    @param the_key key term
    @param spouse term to check against
    @return true if the_key depends on spouse
    */
  public boolean dependsOn(Term the_key, Term spouse);


  /** 
    This returns all the vertices that 
    whatever key may depend on 
    (key's key is most likely a key in call_p formula).

    @param the_key
    @return Terms that key contributes to.
    */
  public Term[] contributesTo(Term the_key);

  /** 
    This returns all the vertices in recursive_keys that 
    whatever key may depend on 
    (key's key is most likely a key in call_p formula).

    @param the_key
    @return key's key is a query contained in recursive_keys
    */
  public Term[] contributesTo(Term the_key, Term[] recursive_keys);

  /**
    clear this
    */
  public void clear();

  /**
    @param the_mcu meta call utils used
    */
  public void setMCU(MetaCallUtils the_mcu);

  /**
    @return the meta call utils used
    */
  public MetaCallUtils getMCU();

}

package com.kb.logic.depgraph;

import com.kb.graph.Vertex;
import com.kb.logic.Term;

/** A vertex of the dependency graph: it stands for a Term (a functor). */
public class DGVertex extends Vertex {

  public DGVertex(Term t) {
    super(t);
  }

  public final Term getTerm() {
    return (Term) getLabel();
  }
}

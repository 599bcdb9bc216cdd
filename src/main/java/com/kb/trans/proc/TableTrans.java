/*
 * Picks predicates to table from a dependency graph by cutting its cycles. trans() builds a
 * working graph the_g from the_dg, deletes the vertices of pre-tabled and skipped predicates,
 * tables goal predicates reached through the meta-predicates of the_tmpt, strips roots, then
 * breaks cycles of up to five edges, and finally the remaining ones found by depth-first search.
 * Tabling a vertex records its predicate in the_tabled and deletes its out-edges, which cuts every
 * cycle through it while leaving the vertex in place. The registered EdgeSelectors, tried in
 * order, decide which cycle edge's source gets tabled; the fallback is the first edge. setDG must
 * be called before translate().
 */
package com.kb.trans.proc;

import com.kb.graph.AdjListGraph;
import com.kb.graph.DFS;
import com.kb.graph.Edge;
import com.kb.graph.LoopException;
import com.kb.graph.LoopTA;
import com.kb.graph.TraverseAction;
import com.kb.graph.Vertex;
import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Term;
import com.kb.logic.depgraph.DGVertex;
import com.kb.logic.depgraph.DependencyGraph;
import com.kb.logic.util.PredList;
import com.kb.trans.TransError;
import com.kb.trans.util.EdgeSelector;
import com.kb.trans.util.TabledMetaPredTest;
import com.kb.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.ListIterator;

public class TableTrans extends TransProc {
  private DependencyGraph the_dg;
  private AdjListGraph the_g;
  private Predicate[] pre_tabled;
  private Predicate[] skip_tabled;

  private final TabledMetaPredTest the_tmpt;
  /**
   * Result set, filled by test_tmpt and table_conc and emptied by initialize.
   */
  private final PredList the_tabled = new PredList(100);
  private final ArrayList the_sels = new ArrayList();

  /* for handling 1.5 cycles. reused. */
  private final ArrayList the_cycle = new ArrayList(10);
  /**
   * Used as a set, with key equal to value, of vertices that handle_1_5 found on no short cycle;
   * emptied when handle_1_5 ends and by initialize.
   */
  private final Hashtable ht_1_5 = new Hashtable();

  public TableTrans(TabledMetaPredTest the_tmpt) {
    this.the_tmpt = the_tmpt;
  }

  /* perform analysis and then transformation. */
  protected final void trans() {
    // Rebuilt on every run; all later steps edit the_g, and table_conc reads each of its vertices
    // back as a DGVertex.
    the_g = new AdjListGraph(the_dg);

    /* preTabled: pre-specified. */
    rem_pretabled();

    /* skipTabled: pre-specified. */
    rem_skipped();

    /* transformation test. */
    test_tmpt();

    /* remove the roots left by the steps above. */
    rem_roots();

    /* short cycles first. */
    handle_1_5();

    /* handle rest. */
    handle_rest();
  }

  /* remove all pre-tabled. */
  private void rem_pretabled() {
    Vertex v = null;
    if (pre_tabled != null) {
      for (int i = 0; i < pre_tabled.length; ++i) {
	// getVertex gives null for a predicate not in the graph, which is then ignored.
	if ((v = the_g.getVertex(pre_tabled[i])) != null) {
	  the_g.removeVertex(v);
	}
      }
    }
  }

  /* remove all skipped. */
  private void rem_skipped() {
    Vertex v = null;
    if (skip_tabled != null) {
      for (int i = 0; i < skip_tabled.length; ++i) {
	if ((v = the_g.getVertex(skip_tabled[i])) != null) {
	  the_g.removeVertex(v);
	}
      }
    }
  }

  /* remove all roots. */
  private void rem_roots() {
    Vertex[] v = null;
    // Repeats until roots() returns null or an empty array; every vertex returned in a pass is
    // removed before roots() is asked again.
    while ((v = the_g.roots()) != null && v.length != 0) {
      for (int i = 0; i < v.length; ++i) {
        the_g.removeVertex(v[i]);
      }
    }
  }

  /* test transformations, suggest table based on transformations. */
  private void test_tmpt() {
    // For each meta-predicate present in the_dg, scans the formulas from getInFormulas for
    // antecedent literals whose functor is that meta-predicate, maps each one through goalLit, and
    // tables the goal's predicate.
    Predicate[] mp = the_tmpt.metaPreds();
    DGVertex dgv = null;
    Vertex v = null;
    Formula[] inf = null;

    for (int i = 0; i < mp.length; ++i) {
      if ((dgv = the_dg.getDGVertex(mp[i])) != null) {
        inf = the_dg.getInFormulas(dgv);
	for (int f = 0; f < inf.length; ++f) {
	  int asz = inf[f].anteSize();
	  // Antecedent positions are 1-based, so a runs from 1 to anteSize inclusive; an empty
	  // antecedent skips the loop.
	  for (int a = 1; a <= asz; ++a) {
	    Literal lit = inf[f].anteAt(a);
	    if (lit.functor().equals(mp[i])) {
	      Term pred = the_tmpt.goalLit(lit).functor();
	      // A goal predicate still in the_g is tabled through its vertex; one not in the graph is
	      // added with addUnique, and a goal functor that is not a Predicate is dropped.
	      if ((v = the_g.getVertex(pred)) != null) {
	        table_conc(v);
	      } else if (pred instanceof Predicate) {
	        /* not in graph: record it as tabled directly. */
		the_tabled.addUnique(pred);
	      }
	    }
	  }
	}
      }
    }
  }

  /* table one vertex of each cycle of at most five edges. */
  private void handle_1_5() {
    // Each vertex is tested for a cycle of at most five edges through it, and on a hit one source
    // vertex of that cycle is tabled. Example: if A has cycles A→B→A and A→C→A and the default
    // picks A→B, A is tabled and both cycles vanish with A's out-edges; if a selector picks B→A
    // instead, B is tabled and A→C→A is left for handle_rest.
    com.kb.util.Enum enumVerts = new com.kb.util.Enum(the_g.vertices(), the_g.sizeOfV());
    Vertex vert = null;

    while (enumVerts.more()) {
      if (ht_1_5.containsKey(vert = (Vertex)enumVerts.nextElement())) {
	continue;
      }

      if (the_g.containsVertex(vert) && cycle_1_5(vert)) {
	table_conc(select_edge(null).src());
      } else {
	ht_1_5.put(vert, vert);
      }
    }
    // Emptied so the next run starts without stale entries.
    ht_1_5.clear();
  }

  private void handle_rest() {
    // Holds the edges of a single traversal; it is cleared before each try.
    final ArrayList eds = new ArrayList(500);
    DFS dfs = new DFS(the_g);
    final LoopTA loop_ta = new LoopTA(dfs);

    // Each traversed edge is passed to loop_ta before being recorded in eds.
    dfs.setTraverseAction(new TraverseAction() {
      /* record each traversed edge. */
      public void call(Edge e) {
	loop_ta.call(e);
	eds.add(e);
      }

      public void call(Vertex v) {
      }
    });

    com.kb.util.Enum enumVerts = new com.kb.util.Enum(the_g.vertices(), the_g.sizeOfV());
    Vertex vert = null;

    while (enumVerts.more()) {
      vert = (Vertex)enumVerts.nextElement();

      // This loop exits only through break, since nothing here removes vert; each LoopException
      // tables one vertex and deletes its out-edges, so the graph loses edges before the next try.
      while (the_g.containsVertex(vert)) {
	// hardInit resets the DFS and eds is emptied so a retry starts from scratch.
	dfs.hardInit();
	eds.clear();

	try {
	  dfs.traverseReachable(vert);

	  ListIterator iter = eds.listIterator();
	  while (iter.hasNext()) {
	    // Edges walked in a run that raised no LoopException are removed, so traversals from later
	    // vertices do not walk them again.
	    the_g.removeEdge((Edge)iter.next());
	  }
	  break;

	} catch (LoopException le) {
	  // select_edge needs at least one edge, so an empty loop cannot be broken; TransError ends
	  // the run and translate() stores it.
	  if (le.loop == null || le.loop.length == 0) {
	    throw new TransError("LoopException but no loop: " + le);
	  }

	  table_conc(select_edge(le.loop).src());
	}
      }
    }
  }

  /* looks for a cycle through src of at most five edges and stores it in
     the_cycle. */
  private boolean cycle_1_5(Vertex src) {
    // Depth-limited search: checks for a self-loop, then for each out-edge in turn looks for a
    // return to src after 2, 3, 4 and 5 edges before trying the next out-edge, so the first cycle
    // found is not always the shortest. Example: if out_0[0] closes after 3 edges and out_0[1]
    // after 2, the 3-edge cycle is returned. the_cycle receives the edges in path order, starting
    // with an edge out of src. Work grows with the fifth power of the out-degree.
    int found = -1;
    Edge[] out_0 = the_g.outEdges(src);

    if ((found = has_dst(out_0, src)) != -1) {
      /* direct cycle. */
      return set_cycle(out_0[found]);
    }

    Edge[] in_out1 = null;
    Edge[] in_out2 = null;
    Edge[] in_out3 = null;
    Edge[] in_out4 = null;

    for (int i = 0; i < out_0.length; ++i) {
      if (ht_1_5.containsKey(out_0[i])) { continue; }

      in_out1 = the_g.outEdges(out_0[i].dst());
      if ((found = has_dst(in_out1, src)) != -1) {
	/* 2-level cycle. */
	return set_cycle(out_0[i], in_out1[found]);
      }

      /* in-out2's */
      for (int j = 0; j < in_out1.length; ++j) {
	if (ht_1_5.containsKey(in_out1[j])) { continue; }

        in_out2 = the_g.outEdges(in_out1[j].dst());
	if ((found = has_dst(in_out2, src)) != -1) {
	  /* 3-level cycle. */
	  return set_cycle(out_0[i], in_out1[j], in_out2[found]);
	}

	/* in-out3's */
	for (int k = 0; k < in_out2.length; ++k) {
	  if (ht_1_5.containsKey(in_out2[k])) { continue; }

	  in_out3 = the_g.outEdges(in_out2[k].dst());
	  if ((found = has_dst(in_out3, src)) != -1) {
	    /* 4-level cycle. */
	    return set_cycle(out_0[i], in_out1[j], in_out2[k], in_out3[found]);
	  }

	  /* in-out4's */
	  for (int l = 0; l < in_out3.length; ++l) {
	    if (ht_1_5.containsKey(in_out3[l])) { continue; }

	    in_out4 = the_g.outEdges(in_out3[l].dst());
	    if ((found = has_dst(in_out4, src)) != -1) {
	      /* 5-level cycle. */
	      return set_cycle(out_0[i], in_out1[j], in_out2[k],
			       in_out3[l], in_out4[found]);
	    }
	  }
	}
      }
    }
    return false;
  }

  /* by default, will return the first edge. */
  private Edge select_edge(Edge[] e) {
    // With e null the candidates come from the_cycle: with no selectors, its first edge, the one
    // leaving the searched vertex, is returned without copying; otherwise the cycle is copied into
    // an array for the selectors. e must hold at least one edge when the fallback e[0] is reached.
    int sz = the_sels.size();
    if (e == null) {
      if (sz == 0) {
        return (Edge)the_cycle.get(0);
      } else {
        e = new Edge[the_cycle.size()];
	the_cycle.toArray(e);
      }
    }

    /* traverse selectors: return 1st selection or e[0]. */
    Edge r = null;
    for (int i = 0; i < sz; ++i) {
      if ((r = ((EdgeSelector)the_sels.get(i)).select(e)) != null) {
        return r;
      }
    }
    return e[0];
  }

  /**
   * Requires every vertex of the_g to be a DGVertex whose term is a Predicate; otherwise the cast
   * throws and translate() reports failure.
   */
  private void table_conc(Vertex v) {
    /* add to tabled. */
    the_tabled.addPred((Predicate)((DGVertex)v).getTerm());

    /* remove only the out-edges; the vertex stays in the graph. */
    Edge[] e = the_g.outEdges(v);
    for (int i = 0; i < e.length; ++i) {
      the_g.removeEdge(e[i]);
    }
  }

  /**
   * Returns the index of the first edge whose destination equals v, or -1, including for an empty
   * array.
   */
  private int has_dst(Edge[] e, Vertex v) {
    for (int i = 0; i < e.length; ++i) {
      if (e[i].dst().equals(v)) {
	return i;
      }
    }
    return -1;
  }

  /**
   * Each set_cycle overload replaces the_cycle with its edges in path order and returns true, so
   * cycle_1_5 can return the call directly.
   */
  private boolean set_cycle(Edge e) {
    the_cycle.clear();
    the_cycle.add(e);
    return true;
  }

  private boolean set_cycle(Edge e1, Edge e2) {
    the_cycle.clear();
    the_cycle.add(e1);
    the_cycle.add(e2);
    return true;
  }

  private boolean set_cycle(Edge e1, Edge e2, Edge e3) {
    the_cycle.clear();
    the_cycle.add(e1);
    the_cycle.add(e2);
    the_cycle.add(e3);
    return true;
  }

  private boolean set_cycle(Edge e1, Edge e2, Edge e3, Edge e4) {
    the_cycle.clear();
    the_cycle.add(e1);
    the_cycle.add(e2);
    the_cycle.add(e3);
    the_cycle.add(e4);
    return true;
  }

  private boolean set_cycle(Edge e1, Edge e2, Edge e3, Edge e4, Edge e5) {
    the_cycle.clear();
    the_cycle.add(e1);
    the_cycle.add(e2);
    the_cycle.add(e3);
    the_cycle.add(e4);
    the_cycle.add(e5);
    return true;
  }

  /**
   * Clears only the working graph and the results; the_dg, the pre-tabled and skipped lists and
   * the edge selectors carry over to the next run.
   */
  protected final void initialize() {
    super.initialize();

    /* the_dg remains. can be reset via setDG(DependencyGraph). */
    the_g = null;
    the_tabled.clear();
    ht_1_5.clear();
  }

  public final void clear() {
    initialize();
  }

  public final void setDG(DependencyGraph the_dg) {
    this.the_dg = the_dg;
  }

  public final DependencyGraph getDG() {
    return the_dg;
  }

  public final Predicate[] getTabled() {
    return the_tabled.toPredArray();
  }

  /* selectors are tried in order of addition; the first non-null
     selection wins. */
  public final void addEdgeSelector(EdgeSelector e) {
    the_sels.add(e);
  }

  /**
   * The first call keeps the caller's array itself; later calls replace it with the result of
   * ArrayUtils.add on both arrays, and getPreTabled returns the field as stored.
   */
  public final void addPreTabled(Predicate[] preds) {
    if (pre_tabled == null) {
      pre_tabled = preds;
    } else {
      pre_tabled = (Predicate[])ArrayUtils.add(pre_tabled, preds);
    }
  }

  /**
   * Same scheme as addPreTabled, applied to the skipped list.
   */
  public final void addSkipped(Predicate[] preds) {
    if (skip_tabled == null) {
      skip_tabled = preds;
    } else {
      skip_tabled = (Predicate[])ArrayUtils.add(skip_tabled, preds);
    }
  }

  public final void clearPreTabled() {
    pre_tabled = null;
  }

  public final void clearSkipped() {
    skip_tabled = null;
  }

  public final Predicate[] getPreTabled() {
    return pre_tabled;
  }

  public final Predicate[] getSkipped() {
    return skip_tabled;
  }
}

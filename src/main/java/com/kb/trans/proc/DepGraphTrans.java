/*
 * Turns each dependency-graph edge met in a breadth-first traversal into a DepFact. Each fact
 * holds the terms of both end vertices and whether the edge is positive. The traverse action drops
 * any triple already seen, using a hash table with deep-equality keys, so each distinct triple
 * yields one fact. Facts accumulate in the_facts, which initialize empties; getDepFacts copies
 * them into an array.
 */
package com.kb.trans.proc;

import com.kb.graph.BFS;
import com.kb.graph.Edge;
import com.kb.graph.TraverseAction;
import com.kb.graph.Vertex;
import com.kb.logic.Term;
import com.kb.logic.depgraph.DGEdge;
import com.kb.logic.depgraph.DGVertex;
import com.kb.logic.depgraph.DependencyGraph;
import com.kb.logic.util.RuleList;
import com.kb.trans.DepFact;

import java.util.Hashtable;

/** generate the support of each node in the dep graph.
 *
 * run after DGTrans
 *
 */


public class DepGraphTrans extends TransProc
{
  private DependencyGraph the_dg;
  private BFS bfs;
  private RuleList the_facts = new RuleList(1000);

  protected void trans()
  {
    // With no graph set, trans leaves the fact list as initialize left it.
    if (the_dg == null) return;
    the_facts.ensureCapacity(the_dg.sizeOfV());

    bfs = new BFS(the_dg);

    TraverseAction action = new TraverseAction()
    {
      private Hashtable ht =
        new Hashtable(the_dg.sizeOfV());

      public void call(Edge e)
      {
        // The local names are swapped against the edge ends: the fact's first term comes from the
        // edge's source vertex and its second from the destination vertex.
        Term dst = ((DGVertex) e.src()).getTerm();
        Term src =((DGVertex) e.dst()).getTerm();
        // A fact is marked isa exactly when the edge is not negative.
        boolean isa = !((DGEdge) e).isNeg();

        if (none_so_far(dst, src, isa))
        {
          the_facts.addRule(new DepFact(dst, src, isa));
        }
      }

      private boolean none_so_far(Term c, Term s, boolean isa)
      {
        // The key object is stored as both key and value. A later edge with an equal triple finds
        // it and adds no second fact.
        HtKey k = new HtKey(c, s, isa);

        if (ht.containsKey(k)) //.. equals is deep equality/equivalence.
        {
          return false;
        }
        else
        {
          ht.put(k, k);
          return true;
        }
      }

      // Vertices need no action; every fact comes from edges.
      public void call(Vertex v) {}

      class HtKey
      {
        public Term c;
        public Term a;
        public boolean s;

        public HtKey(Term cq, Term aq, boolean sq)
        {
          c = cq;
          a = aq;
          s = sq;
        }

        /**
         * Hashes on the first term only, so keys sharing it fall in one bucket and equals
         * separates them by the other two fields.
         */
        public int hashCode()
        {
          return c.hashCode();
        }

        /** equality is checked deep on all three fields. */

        public boolean equals(Object o)
        {
          if (o instanceof HtKey)
          {
            HtKey that = (HtKey) o;

            if (c.equals(that.c) && a.equals(that.a) && this.s==that.s)
            {
              return true;
            }
            else
            {
              return false;
            }
          }
          return false;
        }
      }
    };

    bfs.setTraverseAction(action);
    bfs.traverse();
    bfs = null;
    action = null;
  }

  protected void initialize()
  {
    super.initialize();
    bfs = null;
    the_facts.clear();
  }

  public void setDG(DependencyGraph dg)
  {
    the_dg = dg;
  }

  public DepFact[] getDepFacts()
  {
    DepFact[] dfs = new DepFact[the_facts.size()];
    the_facts.toArray(dfs);

    return dfs;
  }
}

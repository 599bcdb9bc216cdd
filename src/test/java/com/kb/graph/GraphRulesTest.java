/*
 * Checks the graph package's traversal and analysis rules on small graphs built from
 * "source>target" strings. It covers the depth-first forest and finish order, DFS against BFS
 * paths, cycle detection through a traverse action, strongly and weakly connected components, and
 * hierarchy ancestors and bounds with caching on and off. Each test builds its own graphs, so no
 * state is shared between tests.
 */
package com.kb.graph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import static org.junit.Assert.*;

public class GraphRulesTest {

  /**
   * Calls addVertex for both ends of every edge, so a label already seen must return its existing
   * vertex; the later sizeOfV of 8 for labels a to h shows that repeats add nothing.
   */
  static AdjListGraph graph(String[] edges) {
    AdjListGraph g = new AdjListGraph();
    for (int i = 0; i < edges.length; i++) {
      String[] sd = edges[i].split(">");
      g.addEdge(new Edge(g.addVertex(sd[0]), g.addVertex(sd[1])));
    }
    return g;
  }

  /**
   * A raw HashSet lets vertex arrays be compared without regard to order.
   */
  static HashSet set(Object[] a) { return new HashSet(Arrays.asList(a)); }

  @Test
  public void dfsFinishTimesTreesAndDeepPaths() {
    // From a, DFS reaches b and then c through b, so a>c is not a tree edge, and d is left to
    // start a second tree.
    AdjListGraph g = graph(new String[] { "a>b", "b>c", "a>c", "d>c" });
    Vertex a = g.getVertex("a"), b = g.getVertex("b"), c = g.getVertex("c"), d = g.getVertex("d");
    DFS dfs = new DFS(g);
    dfs.traverse(a);
    ArrayList[] trees = dfs.getDFSTrees();
    assertEquals(2, trees.length);
    assertEquals(Arrays.asList(new Vertex[] { a, b, c }), trees[0]);
    assertEquals(Arrays.asList(new Vertex[] { d }), trees[1]);
    // c finishes first as the deepest vertex, and d finishes last because its tree starts only
    // after a's tree is done.
    assertTrue(dfs.getFinish(c) < dfs.getFinish(b) && dfs.getFinish(b) < dfs.getFinish(a)
               && dfs.getFinish(a) < dfs.getFinish(d));
    // the DFS path follows the tree, the BFS path the shortest way
    assertEquals(2, g.path(a, c, true).length);
    // BFS takes the direct edge a>c (one edge), while the DFS path follows the tree a>b>c (two
    // edges).
    assertEquals(1, g.path(a, c, false).length);
    // c has no out-edges, so there is no path from c to a.
    assertNull(g.path(c, a, true));

    // a chain deeper than the Java stack allows for recursion
    AdjListGraph chain = new AdjListGraph();
    Vertex prev = chain.addVertex("v0");
    for (int i = 1; i < 100000; i++) {
      Vertex v = chain.addVertex("v" + i);
      chain.addEdge(new Edge(prev, v));
      prev = v;
    }
    DFS deep = new DFS(chain);
    deep.traverse(chain.getVertex("v0"));
    // Only finishes advance the counter: the tail finishes first at 1 and the head last at 100000.
    assertEquals(100000, deep.getFinish(chain.getVertex("v0")));
    assertEquals(1, deep.getFinish(prev));
  }

  @Test
  public void loopActionSeesBackEdgesAsGrey() {
    // x>a leads into the cycle but is not part of it, so only the three cycle edges are reported,
    // in traversal order.
    AdjListGraph g = graph(new String[] { "a>b", "b>c", "c>a", "x>a" });
    DFS dfs = new DFS(g);
    dfs.setTraverseAction(new LoopTA(dfs));
    try {
      dfs.traverse(g.getVertex("a"));
      fail("the cycle a b c must be found");
    } catch (LoopException e) {
      assertEquals("[(a, b), (b, c), (c, a)]", Arrays.asList(e.loop).toString());
    }
    AdjListGraph dag = graph(new String[] { "a>b", "a>c", "b>c" });
    DFS dfs2 = new DFS(dag);
    dfs2.setTraverseAction(new LoopTA(dfs2));
    // Here a>c is a forward edge to an already finished vertex, so no LoopException may be thrown.
    dfs2.traverse(); // a cross or forward edge is no loop
  }

  @Test
  public void sccAndConnectedComponents() {
    // a and b form a cycle and e has a self-loop; c, d, f, g and h are single vertices with no
    // loop, and the expected set shows that these are not reported.
    AdjListGraph g = graph(new String[] { "a>b", "b>a", "b>c", "d>c", "e>e", "f>g" });
    g.addVertex("h");
    HashSet sccs = new HashSet();
    ArrayList[] s = new SCC(g).getSCCs();
    for (int i = 0; i < s.length; i++) sccs.add(new HashSet(s[i]));
    assertEquals(new HashSet(Arrays.asList(new Object[] {
        set(new Vertex[] { g.getVertex("a"), g.getVertex("b") }),
        set(new Vertex[] { g.getVertex("e") }) })), sccs);
    assertEquals(8, g.sizeOfV()); // SCC works on a copy

    HashSet ccs = new HashSet();
    ArrayList[] c = new CC(g).getCCs();
    for (int i = 0; i < c.length; i++) ccs.add(new HashSet(c[i]));
    // The weak components are {a,b,c,d}, {e}, {f,g} and {h}, giving 4.
    assertEquals(4, c.length);
    assertTrue(ccs.contains(set(new Vertex[] { g.getVertex("a"), g.getVertex("b"), g.getVertex("c"), g.getVertex("d") })));
    assertTrue(ccs.contains(set(new Vertex[] { g.getVertex("h") })));
  }

  @Test
  public void hierarchyUpperBoundsAndReindex() {
    AdjListHier h = new AdjListHier();
    String[] es = { "top>x", "top>y", "x>p", "y>p", "x>q", "y>q", "q>r" };
    for (int i = 0; i < es.length; i++) {
      String[] sd = es[i].split(">");
      // "parent>child" becomes addParent(child, parent).
      h.addParent(h.addVertex(sd[1]), h.addVertex(sd[0]));
    }
    Vertex p = h.getVertex("p"), r = h.getVertex("r");
    // Mode 0 runs with caching on and mode 1 with it off; both must give the same answers.
    for (int mode = 0; mode < 2; mode++) {
      h.setCaching(mode == 0);
      // r's ancestors are q, then x and y, then top; r itself is not included.
      assertEquals(set(new Object[] { h.getVertex("top"), h.getVertex("x"), h.getVertex("y"), h.getVertex("q") }),
                   set(h.ancestors(r)));
      assertEquals(set(new Object[] { h.getVertex("x"), h.getVertex("y") }),
                   set(h.minimalUBs(new Vertex[] { p, r })));
      // With two minimal bounds there is no single least one, so the result is null.
      assertNull(h.lub(new Vertex[] { p, r }));
      // The lub of r alone is its parent q rather than r, so bounds here are strict ancestors.
      assertEquals(h.getVertex("q"), h.lub(new Vertex[] { r }));
    }
    // relabelled vertices are found again once the graph is reindexed
    AdjListGraph g = graph(new String[] { "a>b" });
    g.getVertex("a").setLabel("z");
    // After the relabel, getVertex("z") finds the vertex once reindex has run.
    g.reindex();
    assertEquals(1, g.outEdges(g.getVertex("z")).length);
  }
}

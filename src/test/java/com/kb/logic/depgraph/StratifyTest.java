/*
 * Checks the dependency-graph stratification on small programs that Screens.read parses into an
 * FBDG. Each program adds two rules for p and r to the shared REST clauses. The tests query strata
 * and cycles directly, then run Stratify with a strat action that deletes the first edge's formula
 * of each cycle it is given. They also check dependsOn over repeated questions and a serialization
 * round trip.
 */
package com.kb.logic.depgraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.kb.logic.Formula;
import com.kb.logic.Term;
import com.kb.logic.gui.Screens;
import com.kb.logic.util.ConstSymbolTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.junit.Test;

public class StratifyTest {
  /**
   * Two facts, a positive cycle between t and u, and w depending on q; with the two p and r rules
   * each program has 7 formulas.
   */
  static final String REST = "q(a).\ns(a).\nt(X) :- p(X), u(X).\nu(X) :- t(X).\nw(X) :- q(X).\n";

  /** breaks each cycle by deleting the formula of its first edge, and records them */
  static class FirstEdgeSA implements StratAction {
    ArrayList deleted = new ArrayList();
    public Formula[] breakCycle(DGEdge[] cycle) {
      deleted.add(cycle[0].getFormula());
      return new Formula[] {cycle[0].getFormula()};
    }
    public String name() { return "first edge"; }
  }

  private static Stratify stratify(FBDG b, FirstEdgeSA sa) {
    // The StratUpdate is built on the same graph, so deletions change b itself.
    Stratify st = new Stratify(b, new StratUpdate(b));
    st.displayProgress(false);
    st.addStratAction(sa);
    return st;
  }

  /** a cycle through positive edges only (t, u) leaves the program stratified */
  @Test public void withoutNegativeCycle() {
    // p depends negatively on r, but r does not depend on p, so the only cycle is the positive t/u
    // one; nothing is deleted and 7 formulas remain.
    FBDG b = (FBDG)Screens.read(new FBDG(), "p(X) :- q(X), not(r(X)).\nr(X) :- s(X).\n" + REST);
    assertTrue(b.isStratified());
    assertNull(b.getNegCycle());
    assertEquals(2, b.numberOfStrata());
    assertNotNull(b.getCycle());
    FirstEdgeSA sa = new FirstEdgeSA();
    Stratify st = stratify(b, sa);
    assertTrue(st.stratify());
    assertEquals(0, st.getDelCnt());
    assertEquals(0, sa.deleted.size());
    assertEquals(7, b.size());

    st.setCycleType(Stratify.ALL_CYCLE);   // now the positive cycle must go too
    assertFalse(st.isStratified());
  }

  /** p and r through negation: the cycle is found and broken by the strat action */
  @Test public void withNegativeCycle() {
    // p depends on not r and r on not p: a two-edge negative cycle, whose first edge's source is
    // its second edge's destination. When the graph is unstratified, numberOfStrata gives -1.
    FBDG b = (FBDG)Screens.read(new FBDG(), "p(X) :- q(X), not(r(X)).\nr(X) :- s(X), not(p(X)).\n" + REST);
    assertFalse(b.isStratified());
    assertEquals(-1, b.numberOfStrata());
    DGEdge[] cy = b.getNegCycle();
    assertEquals(2, cy.length);
    assertTrue(cy[0].isNeg() && cy[1].isNeg());
    assertEquals(cy[0].src(), cy[1].dst());

    FirstEdgeSA sa = new FirstEdgeSA();
    Stratify st = stratify(b, sa);
    assertTrue(st.stratify());
    assertEquals(1, st.getDelCnt());
    assertEquals(1, sa.deleted.size());
    // One formula was deleted: 7 becomes 6, and the deleted formula has neither an id nor edges
    // left.
    assertEquals(6, b.size());
    assertNull(b.getId((Formula)sa.deleted.get(0)));
    assertEquals(0, b.getEdges((Formula)sa.deleted.get(0)).length);
    assertTrue(b.isStratified());
    assertEquals(2, b.numberOfStrata());
  }

  /** dependsOn answers each question afresh (it reuses one search) */
  @Test public void dependsOnAskedAgain() {
    FBDG b = (FBDG)Screens.read(new FBDG(), "p(X) :- q(X), not(r(X)).\nr(X) :- s(X).\n" + REST);
    ConstSymbolTable cst = b.getParsingInfo().getCST();
    Term p = cst.getPred("p", 1), q = cst.getPred("q", 1), s = cst.getPred("s", 1), w = cst.getPred("w", 1);
    // p reaches s through r. Asking w then s (false) and then w then q (true) checks that the
    // first search leaves no state behind.
    assertTrue(b.dependsOn(p, q));
    assertTrue(b.dependsOn(p, s));
    assertFalse(b.dependsOn(w, s));
    assertTrue(b.dependsOn(w, q));
  }

  /** a bank saved and loaded (as FBPanel's save and load do) still finds its negative cycle */
  @Test public void loadedBankFindsNegativeCycle() throws Exception {
    FBDG b = (FBDG)Screens.read(new FBDG(), "p(X) :- q(X), not(r(X)).\nr(X) :- s(X), not(p(X)).\n" + REST);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(b);
    out.close();
    // The copy must keep all 7 formulas and still find the two-edge negative cycle.
    FBDG c = (FBDG)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    assertEquals(7, c.size());
    assertFalse(c.isStratified());
    assertEquals(2, c.getNegCycle().length);
  }
}

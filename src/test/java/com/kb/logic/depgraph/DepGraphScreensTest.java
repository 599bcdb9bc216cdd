/*
 * Opens an FBDGPanel over RULES read into an FBDG, clicks through its stats, dependency graph,
 * connected component and stratification screens, and checks the texts and list items each window
 * shows. RULES has seven predicates (p, q, r, s, t, u, w) and eight body literals, two of them
 * under not, which gives the counts checked below. Through negation, p and r form a cycle, while t
 * and u form a positive one. texts collects the label and text area contents of a window, and the
 * After hook disposes every window.
 */
package com.kb.logic.depgraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kb.graph.gui.GraphList;
import com.kb.gui.KBIFrame;
import com.kb.logic.Expression;
import com.kb.logic.gui.DisplayFilter;
import com.kb.logic.gui.Screens;

import java.awt.Container;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** needs a display: run under xvfb-run */
public class DepGraphScreensTest {
  // p and r depend on each other through negation; t and u positively
  static final String RULES = "p(X) :- q(X), not(r(X)).\nr(X) :- s(X), not(p(X)).\nq(a).\ns(a).\n"
      + "t(X) :- p(X), u(X).\nu(X) :- t(X).\nw(X) :- q(X).\n";

  @After public void close() { Screens.disposeAll(); }

  private static KBIFrame open(FBDG b) {
    KBIFrame f = new KBIFrame();   // as TransDisplay shows it
    f.setContentPane(new FBDGPanel(b));
    f.pack();
    f.setVisible(true);
    return f;
  }

  private static String texts(Container c) {
    // Each label or text area adds its text and a newline in component order, and every child is
    // searched in turn, depth first.
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < c.getComponentCount(); i++) {
      if (c.getComponent(i) instanceof JLabel)
        sb.append(((JLabel)c.getComponent(i)).getText()).append('\n');
      if (c.getComponent(i) instanceof JTextArea)
        sb.append(((JTextArea)c.getComponent(i)).getText()).append('\n');
      if (c.getComponent(i) instanceof Container)
        sb.append(texts((Container)c.getComponent(i)));
    }
    return sb.toString();
  }

  /** stats, then dep graph: add every vertex, view p in a DGVertexViewer */
  @Test public void depGraphAndVertexViewer() {
    FBDG b = (FBDG)Screens.read(new FBDG(), RULES);
    KBIFrame f = open(b);
    Screens.click(f, "stats");
    String stats = texts(Screens.showing(KBIFrame.class));
    // Edges: p has q and not r, r has s and not p, t has p and u, u has t, w has q, giving 6
    // positive and 2 negative edges.
    assertTrue(stats, stats.contains("Number of vertices: 7\nNumber of edges: 8\n      pos edges: 6\n      neg edges: 2"));

    Screens.click(f, "dep graph");
    JFrame gw = (JFrame)Screens.showing(JFrame.class);
    DepGraphListPanel gp = (DepGraphListPanel)gw.getContentPane();
    Screens.click(gw, "add");
    Window sel = Screens.showing(JFrame.class);
    Screens.click(sel, "select all");
    Screens.click(sel, "apply");
    GraphList gl = gp.getGraphList();
    assertEquals(7, gl.getItemCount());
    // Finds p's vertex through the p/1 predicate in the bank's constant symbol table.
    int p = gl.indexOf(b.getDGVertex(b.getParsingInfo().getCST().getPred("p", 1)));
    gl.select(p);
    Screens.click(gw, "view");
    DGVertexViewer vv = (DGVertexViewer)Screens.showing(DGVertexViewer.class);
    // List 0 holds p's own rule, list 1 the two rules that use p, and lists 2 and 3 split p's body
    // into q and the negated r.
    assertEquals("p(X) :- q(X),not(r(X)).", Screens.items(Screens.list(vv, 0)));
    assertEquals("r(X) :- s(X),not(p(X)).|t(X) :- p(X),u(X).", Screens.items(Screens.list(vv, 1)));
    assertEquals("q", Screens.items(Screens.list(vv, 2)));
    assertEquals("r", Screens.items(Screens.list(vv, 3)));
  }

  /** connected components: analyse, statistics, the CC's vertices and their (filtered) formulas, the SCCs */
  @Test public void connectedComponents() {
    FBDG b = (FBDG)Screens.read(new FBDG(), RULES);
    KBIFrame f = open(b);
    Screens.click(f, "connected components");
    ConnDisplay cd = (ConnDisplay)Screens.showing(ConnDisplay.class);
    cd.addDisplayFilter(new DisplayFilter() {
      // Discards any expression whose text contains not and leaves the others to other filters.
      public int judge(Expression e) { return e.toString().indexOf("not") < 0 ? UNKNOWN : DISCARD; }
    });
    Screens.click(cd, "analyse graph");
    Screens.click(cd, "statistics");
    // All seven predicates link into one component, with two cycles of two: p with r and t with u.
    assertEquals("1 ccs of size 7\n\n2 sccs of size 2\n\n", texts(Screens.showing(KBIFrame.class)));

    Screens.click(cd, "connected components");
    CCDisplay ccd = (CCDisplay)Screens.showing(CCDisplay.class);
    Screens.list(ccd, 0).setSelectedIndex(0);
    Screens.click(ccd, "view");
    DGVListDisplay vl = (DGVListDisplay)Screens.showing(DGVListDisplay.class);
    JList vs = Screens.list(vl, 0);
    assertEquals(7, vs.getModel().getSize());
    vs.setSelectionInterval(0, 6);
    Screens.click(vl, "formulas");
    String forms = Screens.items(Screens.list(Screens.showing(DGFormListDisplay.class), 0));
    assertEquals(3, forms.split("\\|").length);   // the two with not are filtered out
    assertFalse(forms, forms.contains("not"));

    Screens.click(cd, "strongly connected components");
    SCCDisplay scd = (SCCDisplay)Screens.showing(SCCDisplay.class);
    String sccs = Screens.items(Screens.list(scd, 0));
    // The order of the components and of the names within each is not fixed, so the pattern
    // accepts every ordering.
    assertTrue(sccs, sccs.matches("\\(2\\) [pr], [pr]\\|\\(2\\) [tu], [tu]|\\(2\\) [tu], [tu]\\|\\(2\\) [pr], [pr]"));
  }

  /** stratification: the negative cycle comes up in a CycleDisplay; deleting p's formula breaks it */
  @Test public void stratifyThroughCycleDisplay() throws Exception {
    final FBDG b = (FBDG)Screens.read(new FBDG(), RULES);
    KBIFrame f = open(b);
    Screens.click(f, "stratification");
    final StratDisplay st = (StratDisplay)Screens.showing(StratDisplay.class);
    Screens.click(st, "statistics");
    // The negative cycle between p and r keeps the program from being stratified.
    assertTrue(texts(Screens.showing(KBIFrame.class)).startsWith("Is stratified? No\n"));

    // on the event thread, which the modal CycleDisplay keeps serving
    SwingUtilities.invokeLater(new Runnable() {
      public void run() { Screens.click(st, "stratify"); }
    });
    CycleDisplay cy = null;
    // Polls up to 100 times at 100 ms, catching the AssertionError raised while no CycleDisplay is
    // showing yet.
    for (int i = 0; i < 100 && cy == null; i++) {
      Thread.sleep(100);
      try {
        cy = (CycleDisplay)Screens.showing(CycleDisplay.class);
      } catch (AssertionError e) { }
    }
    final CycleDisplay fcy = cy;
    JList terms = Screens.list(cy, 0), forms = Screens.list(cy, 1);
    // The cycle runs through p and r; selecting p shows its rule as the one to delete.
    assertEquals("p|r", Screens.items(terms));
    assertEquals(2, forms.getModel().getSize());
    terms.setSelectedIndex(0);
    assertEquals("p(X) :- q(X),not(r(X)).", forms.getSelectedValue().toString());
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        Screens.click(fcy, "delete");
        Screens.click(fcy, "done");
      }
    });
    // Waits until the event thread has handled everything queued by delete and done before the
    // bank is checked.
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
    assertTrue(b.isStratified());
    // Seven formulas minus p's deleted rule leaves six.
    assertEquals(6, b.size());
    assertEquals(1, st.getStratify().getDelCnt());
    Screens.click(st, "statistics");
    // Removing p's rule breaks the cycle, leaving two strata.
    assertEquals("Is stratified? Yes\nNumber of strata: 2\nnumber deleted: 1\n", texts(Screens.showing(KBIFrame.class)));
  }
}

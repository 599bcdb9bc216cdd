/*
 * Drives the formula-bank windows under Swing, as a user would, through the Screens helper. Each
 * test builds a bank from rule text, opens an FBFrame on it and clicks buttons by their labels,
 * then finds the windows that open by their class. Checks are made both on the bank and on the
 * open list displays, so a deletion has to show up in every view of the bank. The last test builds
 * rule and CNF selectors without a frame and checks that select-all returns what was added, in the
 * same order.
 */
package com.kb.logic.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.kb.gui.KBIFrame;
import com.kb.logic.CNF;
import com.kb.logic.Formula;
import com.kb.logic.Rule;
import com.kb.logic.util.FormulaBank;
import com.kb.logic.util.LogicReader;

import java.awt.Window;
import java.io.StringReader;

import javax.swing.JList;

import org.junit.After;
import org.junit.Test;

/** needs a display: run under xvfb-run */
public class LogicGuiTest {
  /**
   * Four clauses, so "list all" must show 4 entries. The only negated literal is not(r(X)).
   */
  static final String RULES = "p(X) :- q(X), not(r(X)).\nr(X) :- s(X).\nq(a).\ns(a).\n";

  /**
   * Closes every window after each test, so Screens.showing in the next test cannot pick up a
   * window left open by this one.
   */
  @After public void close() { Screens.disposeAll(); }

  /** the formula-bank window: list all, browse a conclusion functor, query by it, view and delete */
  @Test public void listQueryViewDelete() {
    FormulaBank b = Screens.read(new FormulaBank(), RULES);
    FBFrame f = new FBFrame(new FBPanel(b));
    f.setExiting(false); // closing it ends the program
    f.pack();
    f.setVisible(true);
    Screens.click(f, "query");
    // The query button opens a KBIFrame, and later clicks go to that window.
    Window q = Screens.showing(KBIFrame.class);
    Screens.click(q, "list all");
    JList all = Screens.list(Screens.showing(FBListDisplay.class), 0);
    assertEquals(4, all.getModel().getSize());

    // The label has two spaces before "functor:" and must match the button text exactly.
    Screens.click(q, "conclusion  functor: ");
    Window br = Screens.showing(ExprBrowserTC.class);
    JList functs = Screens.list(br, 0);
    // Selects the entry whose text is "p". The apply click then hands it to the query window.
    for (int i = 0; i < functs.getModel().getSize(); i++)
      if (functs.getModel().getElementAt(i).toString().equals("p"))
        functs.setSelectedIndex(i);
    Screens.click(br, "apply");
    Screens.click(q, "query");
    FBListDisplay res = (FBListDisplay)Screens.showing(FBListDisplay.class);
    JList found = Screens.list(res, 0);
    // The bank prints the rule with no space after commas, and p is the conclusion of only this
    // one clause.
    assertEquals("p(X) :- q(X),not(r(X)).", Screens.items(found));

    found.setSelectedIndex(0);
    Screens.click(res, "view");
    FBFormViewer v = (FBFormViewer)Screens.showing(FBFormViewer.class);
    // The viewer holds the same object as the list, not a copy.
    assertSame(found.getModel().getElementAt(0), v.getForm());
    Screens.click(res, "delete");
    // One delete in the result display updates the bank, the result list and the "list all" list,
    // which fall from 4 to 3, 1 to 0 and 4 to 3.
    assertEquals(3, b.size());
    assertEquals(0, found.getModel().getSize());
    assertEquals(3, all.getModel().getSize());
  }

  /** add opens an empty viewer; edit and accept put the formula read into the bank */
  @Test public void addThroughEmptyViewer() {
    FormulaBank b = Screens.read(new FormulaBank(), RULES);
    FBFrame f = new FBFrame(new FBPanel(b));
    f.setExiting(false); // closing it ends the program
    f.pack();
    f.setVisible(true);
    Screens.click(f, "add");
    FBFormViewer v = (FBFormViewer)Screens.showing(FBFormViewer.class);
    Screens.click(v, "edit");
    // The new rule has not(p(X)), the only negated p in the bank. That lets the NAF index for p/1
    // find it below.
    v.getExprTA().setText("w(X) :- s(X), not(p(X)).");
    Screens.click(v, "accept");
    assertEquals(5, b.size());
    Formula w = v.getForm();
    // The bank's parsing info holds the vocabulary, so p/1 here is the same predicate object the
    // reader used.
    assertSame(w, b.formsWithNAF(b.getParsingInfo().getCST().getPred("p", 1)).nextFormula());
  }

  /** rule and CNF selectors: select all gives back the typed selection */
  @Test public void ruleAndCNFSelectors() {
    // Empty text only installs the parsing info, whose reader then parses the mixed rule and CNF
    // text.
    FormulaBank b = Screens.read(new FormulaBank(), "");
    LogicReader lr = b.getParsingInfo().getLRInstance(new StringReader(
        "p(X) :- q(X). q(a).\n( not(q(X)) ; p(X) ) ( s(a) )"));
    Rule[] rs = {lr.readRule(), lr.readRule()};
    CNF[] cs = {lr.readCNF(), lr.readCNF()};
    RuleSelector rsel = new RuleSelector(4, true);
    rsel.getRList().add(rs[0]);
    rsel.getRList().add(rs[1]);
    CNFSelector csel = new CNFSelector(4, true);
    csel.getCList().add(cs[0]);
    csel.getCList().add(cs[1]);
    rsel.showSelAllB(true);
    csel.showSelAllB(true);
    ((javax.swing.AbstractButton)rsel.getButtonsP().getComponent(0)).doClick();
    ((javax.swing.AbstractButton)csel.getButtonsP().getComponent(0)).doClick();
    // assertArrayEquals also checks order, so the selection must come back in insertion order.
    assertArrayEquals(rs, rsel.getSelectedRules());
    assertArrayEquals(cs, csel.getSelectedCNFs());
  }
}

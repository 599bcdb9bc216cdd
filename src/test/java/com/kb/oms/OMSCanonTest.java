/*
 * Runs the Prolog predicate oms_canon through an XSB connection and checks, as text, how it turns
 * KIF-like terms into clause lists. The cases cover connectives, negation, quantifiers with Skolem
 * terms, and the clause code it emits. result wraps any goal text, so each check compares one
 * printed term.
 */
package com.kb.oms;

import com.kb.server.XsbConnection;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import org.junit.Test;
import static org.junit.Assert.*;

public class OMSCanonTest {

  /** Runs the Prolog goal text and gives the value of its Result, as text. */
  static String result(XsbConnection xsb, String goal) {
    // The goal text is parsed with term_to_atom into G paired with R, the term bound to Result. G
    // is called, and R is printed back to Out.
    Variable g = new Variable("G");
    Variable r = new Variable("R");
    Variable out = new Variable("Out");
    Object[] a = xsb.query(new Structure(",",
        new Structure("term_to_atom", new Structure("-", g, r), "(" + goal + ")-Result"),
        new Structure(",", new Structure("call", g), new Structure("term_to_atom", r, out))));
    // No solution gives "none". Otherwise index 2 of the first solution is read as Out's text.
    return a.length == 0 ? "none" : (String) ((Object[]) a[0])[2];
  }

  static String canon(XsbConnection xsb, String kif) {
    // fid(7) is the formula id, which is why Skolem functions below are named _kb_pskf7_1.
    return result(xsb, "oms_canon(" + kif + ", fid(7), Result, _)");
  }

  @Test
  public void connectivesNegationAndMCode() throws Exception {
    XsbConnection xsb = new XsbConnection(".");
    // The library directory must be asserted before kbload is reconsulted, so that kbload can be
    // found there.
    xsb.command(new Structure("asserta", new Structure("library_directory", "src/main/resources/kb")));
    xsb.command(new Structure("reconsult", "kbload"));

    // The result is a list of clauses, each a list of literals.
    assertEquals("[[not(p(ivar('?x'))),q(ivar('?x'))]]", canon(xsb, "'=>'(p(ivar('?x')), q(ivar('?x')))"));
    assertEquals("[[p,not(q),not(r)]]", canon(xsb, "'<='(p, and(q, r))"));
    assertEquals("[[p],[q,r]]", canon(xsb, "and(p, or(q, r))"));
    assertEquals("[[p,r],[q,r]]", canon(xsb, "or(and(p, q), r)"));
    assertEquals("[[not(p),q]]", canon(xsb, "not(and(p, not(q)))"));
    assertEquals("[[not(p)],[not(q)]]", canon(xsb, "not(or(p, q))"));
    assertEquals("[[p],[not(q)]]", canon(xsb, "not('=>'(p, q))"));
    assertEquals("[[not(p),q],[p,not(q)]]", canon(xsb, "'<=>'(p, q)"));
    // The repeated p is merged into one literal.
    assertEquals("[[p,not(q)]]", canon(xsb, "or(p, or(p, not(q)))"));
    // A clause that holds p and not(p) is dropped, leaving no clauses.
    assertEquals("[]", canon(xsb, "or(p, not(p))"));
    // quantifiers: forall is dropped, exists gives skolem terms of the free variables
    assertEquals("[[not(dog(ivar('?x'))),owns(ivar('?y'),ivar('?x')),skTerm(ivar('?y'),'_kb_pskf7_1'(ivar('?x')))]]",
        canon(xsb, "forall([ivar('?x')], '=>'(dog(ivar('?x')), exists([ivar('?y')], owns(ivar('?y'), ivar('?x')))))"));
    // A typed existential in the antecedent becomes a negated dog literal on the same variable.
    assertEquals("[[not(dog(ivar('?y'))),not(owns(ivar('?y'),ivar('?x'))),pet(ivar('?x'))]]",
        canon(xsb, "'=>'(exists([','(ivar('?y'),dog)], owns(ivar('?y'), ivar('?x'))), pet(ivar('?x')))"));
    // With no free variable outside, the Skolem term is a constant.
    assertEquals("[[not(r('_kb_pskf7_1',ivar('?y')))]]",
        canon(xsb, "not(forall([ivar('?x')], exists([ivar('?y')], r(ivar('?x'), ivar('?y')))))"));

    // The fourth argument is the clause code: an scls entry for fid 7, then a cltl entry for each
    // literal with its sign and position.
    assertEquals("ok", result(xsb, "oms_canon('=>'(p(ivar('?x')), q), fid(7), _, M), "
        + "(M = [scls(7, C, 1), cltl(C, p, [ivar('?x')], neg, 1), cltl(C, q, [], pos, 2)] -> Result = ok ; Result = M)"));
  }
}

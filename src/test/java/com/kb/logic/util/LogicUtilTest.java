/*
 * Checks the logic utilities: reading rules and CNFs from text and printing them back,
 * syntax-error reporting, the FormulaBank indexes and ids, typed symbols in the symbol table,
 * canonical variable naming and variant checks, and turning a rule into CNF and back into rule
 * variants. Most tests parse text with a LogicReader over a fresh vocabulary, and rule() reads one
 * clause from it. Printed forms are compared as strings, and argument, antecedent and conclusion
 * positions are 1-based throughout.
 */
package com.kb.logic.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;

import com.kb.logic.CNF;
import com.kb.logic.Expression;
import com.kb.logic.Literal;
import com.kb.logic.LogicError;
import com.kb.logic.Rule;
import com.kb.logic.TypedFunction;
import com.kb.logic.TypedPredicate;
import com.kb.logic.Variable;
import com.kb.logic.gui.BankAction;
import com.kb.logic.gui.BankListener;

import org.junit.Test;
import static org.junit.Assert.*;

public class LogicUtilTest {

  /**
   * Each entry is name/arity, split on "/". Every call builds a new table, so tests do not share
   * symbols.
   */
  private static ConstSymbolTable vocab() {
    ConstSymbolTable cst = new ConstSymbolTable();
    String[] preds = {"p/2", "q/1", "s/1", "r/1", "anc/2", "parent/2", "name/2", "member/2"};
    for (int i = 0; i < preds.length; i++) {
      String[] pa = preds[i].split("/");
      cst.addPred(pa[0], Integer.parseInt(pa[1]));
    }
    cst.addFunct("f", 1);
    return cst;
  }

  private static LogicReader reader(String text) {
    return new LogicReader(new StringReader(text), vocab());
  }

  private static Rule rule(String text) {
    return reader(text).readRule();
  }

  @Test
  public void readsClausesAndPrintsThemBack() {
    // The input covers a line comment, a block comment, escaped quotes in a string, an anonymous
    // list tail, a quoted atom, a headless clause and a float.
    LogicReader lr = reader("% a comment\n"
        + "anc(X, Y) :- parent(X, Z), anc(Z, Y).\n"
        + "p(a, f(X)) :- q(X), not(s(X)).\n"
        + "/* block */ name(john, \"John \\\"J\\\" Smith\").\n"
        + "member(X, [_|T]) :- member(X, T).\n"
        + "p([a, b], 'Hello World').\n"
        + ":- q(2.5).\n");
    // Printed back with no spaces after commas. The headless clause keeps its leading ":-".
    String[] back = {"anc(X,Y) :- parent(X,Z),anc(Z,Y).", "p(a,f(X)) :- q(X),not(s(X)).",
                     "name(john,\"John \\\"J\\\" Smith\").", "member(X,[_|T]) :- member(X,T).",
                     "p([a,b],'Hello World').", ":- q(2.5)."};
    Rule[] rules = new Rule[back.length];
    for (int i = 0; i < back.length; i++)
      assertEquals(back[i], (rules[i] = lr.readRule()).toString());
    assertNull(lr.readRule());
    // one Variable object per name within a clause, new ones in the next clause
    assertSame(rules[0].conclusion().argAt(1), rules[0].anteAt(1).argAt(1));
    // The X of q(X) in the second clause is a different object.
    assertNotSame(rules[0].conclusion().argAt(1), rules[1].anteAt(1).argAt(1));
    // Antecedent 2 of the second clause is not(s(X)).
    assertTrue(rules[1].anteAt(2).isNeg());

    LogicReader cr = reader("( not(parent(X,Y)) ; anc(X,Y) )\n( q(a) ; not(r(a)) ; s(a) )");
    assertEquals("(not(parent(X,Y)); anc(X,Y))", cr.readCNF().toString());
    CNF c = cr.readCNF();
    // Negative literals print first. not(r(a)) is the one antecedent, and q(a) and s(a) are the
    // two conclusions.
    assertEquals("(not(r(a)); q(a); s(a))", c.toString());
    assertEquals(1, c.anteSize());
    assertEquals(2, c.concSize());
    assertEquals(2, c.indexOfConc(c.concAt(2)));
    assertNull(cr.readCNF());
  }

  @Test
  public void syntaxErrorGivesTheLine() {
    // The second clause is missing the comma between a and b.
    LogicReader lr = reader("p(a, b).\np(a b).\n");
    lr.readRule();
    try {
      lr.readRule();
      fail("no error");
    } catch (LogicError e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("line 2: expected a ',' or ')'"));
    }
  }

  @Test
  public void bankFindsFormulasByIdFunctorAndConstant() throws Exception {
    ConstSymbolTable cst = vocab();
    LogicReader lr = new LogicReader(new StringReader(
        "anc(X,Y) :- parent(X,Y), not(q(X)). anc(john, mary). p(X, john) :- anc(X, X)."), cst);
    FormulaBank fb = new FormulaBank();
    Rule[] rs = {lr.readRule(), lr.readRule(), lr.readRule()};
    for (int i = 0; i < rs.length; i++)
      assertEquals("f" + i, fb.add(rs[i], "f" + i));
    assertSame(rs[1], fb.formulaForId("f1"));
    assertEquals("f2", fb.getId(rs[2]));
    // anc is the conclusion functor of the first two clauses.
    assertEquals(2, fb.formsWithCF(cst.getPred("anc", 2)).size());
    // Positive antecedents: anc occurs in the third clause and parent in the first, so the two
    // counts add up to 2.
    assertEquals(2, fb.formsWithPAF(cst.getPred("anc", 2)).size() + fb.formsWithPAF(cst.getPred("parent", 2)).size());
    assertSame(rs[0], fb.formsWithNAF(cst.getPred("q", 1)).nextFormula());
    // john occurs in the second and third clauses.
    assertEquals(2, fb.formsWithCS(cst.getConst("john")).size());
    try {
      fb.add(rs[0], "f1");
      fail("id used twice");
    } catch (DupIDError e) { }

    // Renaming a constant keeps the size and the ids.
    fb.replaceCS(cst.getConst("john"), cst.addConst("jack"));
    assertEquals(3, fb.size());
    assertEquals(0, fb.formsWithCS(cst.getConst("john")).size());
    assertEquals("f1", fb.getId(rs[1]));
    assertEquals("anc(jack,mary).", fb.formsWithCS(cst.getConst("jack")).nextFormula().toString());

    assertSame(rs[1], fb.delete(rs[1]));
    assertNull(fb.formulaForId("f1"));
    // Once the second clause is gone, jack occurs only in the third.
    assertEquals(1, fb.formsWithCS(cst.getConst("jack")).size());

    // listeners hear each formula that clear removes; a bank read back takes new ones
    final int[] heard = {0};
    fb.addBankListener(new BankListener() { public void bankActionPerformed(BankAction a) { heard[0]++; } });
    // Two formulas remain, so the listener fires twice.
    fb.clear();
    assertEquals(2, heard[0]);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new ObjectOutputStream(bytes).writeObject(fb);
    FormulaBank back = (FormulaBank) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    // After clear the id f0 is free again in the deserialized bank.
    back.add(rs[0], "f0");
    // Only the first clause is in the copy, and it does not mention mary, so the size stays 1.
    back.deleteCS(cst.getConst("mary"));
    assertEquals(1, back.size());
  }

  @Test
  public void typedSymbolsReplaceUntypedOnes() {
    ConstSymbolTable cst = vocab();
    // The typed p/2 takes the place of the untyped one, and asking again returns the same object.
    TypedPredicate tp = cst.addTPred("p", 2);
    assertSame(tp, cst.getPred("p", 2));
    assertSame(tp, cst.addTPred("p", 2));
    TypedFunction tf = cst.addTFunct("f", 1);
    assertSame(tf, cst.getFunct("f", 1));
    cst.addPred("q", 2);
    cst.removePred("q", 1);
    cst.removePred("q", 2);
    // With q/1 and q/2 both removed, no arity of q is left.
    assertNull(cst.getPred("q"));
  }

  @Test
  public void canonicalNamesAndVariants() {
    Rule r = rule("p(X, Y) :- q(Y), p(X, Z).");
    Expression[] lits = r.antecedents();
    // Sorting puts p(X,Z) first, so X and Z are named V0 and V1 before the Y of q(Y). The call is
    // expected to give 3.
    assertEquals(3, Canonicallize.canonExprs(lits, 0));
    assertEquals("p(X,Z)", lits[0].toString());            // sorted: p before q
    Variable x = (Variable)r.conclusion().argAt(1);
    Variable z = (Variable)r.anteAt(2).argAt(2);
    assertEquals("V0", x.canonicalName());
    assertEquals("V1", z.canonicalName());
    CompareExpr total = new CompareExpr(CompareExpr.TOTAL);
    // In the total order a functor sorts before its literal, and the literal before a variable.
    assertTrue(total.compareTo(r.conclusion().functor(), r.conclusion()) < 0);
    assertTrue(total.compareTo(r.conclusion(), x) < 0);

    Rule a = rule("p(X, Y) :- q(X), not(r(Y)), anc(X, Y).");
    // Reordering antecedents and renaming variables keeps a variant. Swapping anc's arguments or
    // dropping the not does not.
    assertTrue(a.canonicallyEquals(rule("p(A, B) :- anc(A, B), not(r(B)), q(A).")));
    assertFalse(a.canonicallyEquals(rule("p(A, B) :- anc(B, A), not(r(B)), q(A).")));
    assertFalse(a.canonicallyEquals(rule("p(A, B) :- anc(A, B), r(B), q(A).")));
  }

  @Test
  public void cnfFromRule() {
    Rule r = rule("p(X, Y) :- q(X), not(s(Y)).");
    CNF c = r.cnfFromFormula();
    // The positive antecedent q(X) becomes not(q(X)), and the negated antecedent s(Y) becomes a
    // positive literal.
    assertEquals("(not(q(X)); p(X,Y); s(Y))", c.toString());
    assertEquals("p(X,Y) :- q(X),not(s(Y)).", r.toString());
    // One rule per positive literal, p and s. Each puts the other positive literal under not.
    Rule[] vs = c.ruleVariants();
    assertEquals(2, vs.length);
    assertEquals("s(Y) :- q(X),not(p(X,Y)).", vs[0].toString());
    assertEquals("p(X,Y) :- q(X),not(s(Y)).", vs[1].toString());
    assertEquals("(not(q(a)); r(a))", rule("r(a) :- q(a).").cnfFromFormula().toString());
  }
}

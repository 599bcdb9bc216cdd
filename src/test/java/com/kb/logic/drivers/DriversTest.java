/*
 * Runs each numbered driver class through Printed.of and checks the text it returns against a
 * fixed transcript. The drivers cover array terms and their structure, negated literals with clone
 * and infix printing, recursive substitutions, and editing a CNF or a rule while a clone is kept.
 * The helper run resets the static pretty-print flag afterwards, so a driver that turns it on
 * cannot change the output of a later test.
 */
package com.kb.logic.drivers;

import com.kb.Printed;
import com.kb.logic.Formula;

import org.junit.Test;
import static org.junit.Assert.*;

public class DriversTest {

  /**
   * Looks up the driver by simple name in this package and passes it an empty argument array.
   */
  private static String run(String name) throws Exception {
    try {
      // The platform line separator becomes "\n", so the expected strings hold on any operating
      // system.
      return Printed.of(Class.forName("com.kb.logic.drivers." + name), new String[0])
        .replace(System.getProperty("line.separator"), "\n");
    } finally {
      // This is in finally so the static print mode is reset even when the driver throws.
      Formula.setPPrint(false);
    }
  }

  @Test
  public void arrayTermsAndTheirStructures() throws Exception {
    // Each array term is printed twice, as written and as its generated structure: [a,b] gives
    // '.'(a,b), while tails use '|', so [a|R] gives '|'(a,R).
    assertEquals("[a,b]: [a,b]\n  genStruct: '.'(a,b)\n"
                 + "[a|[b|R]]: [a|[b|R]]\n  genStruct: '|'(a,'|'(b,R))\n"
                 + "R: R\n  genStruct: '|'(R,'[]')\n"
                 + "[a|R]: [a|R]\n  genStruct: '|'(a,R)\n", run("Driver"));
  }

  @Test
  public void negationCloneAndInfix() throws Exception {
    // Only l1 turns positive after the clone, and l0 keeps its not, so the two literals do not
    // share state.
    assertEquals("l0: not(p1(a1,X))\nl1: not(p1(a1,X))\n"
                 + "after clone & mk l1.makePos l0: not(p1(a1,X))\n"
                 + "                            l1: p1(a1,X)\n"
                 + "infix: X p1 a1\ninfix: not(X p1 a1)\n", run("Driver2"));
  }

  @Test
  public void recursiveSubstitution() throws Exception {
    assertEquals("is sub1 recursive? false\nis sub2 recursive? true\n", run("Driver3"));
  }

  @Test
  public void cnfEditingLeavesTheCloneAlone() throws Exception {
    // The CNF as first printed; the same text must come back at the end as the clone, which proves
    // the edits did not reach it.
    String clone = "(not(p1(a1,a3));\n not(p1(a1,X));\n p3(a1,a3);\n p3(a1,a1);\n p3(a1,Z))";
    // Positions are 1-based: after "remove ante at 2" the old third antecedent moves up, so "ante
    // at 2" then prints null.
    assertEquals("\nfor CNF:\n" + clone + "\n"
                 + "ante at 2 p1(a1,X)\nconc at 1 p3(a1,a3)\nconc at 2 p3(a1,a1)\n"
                 + "remove ante at 2: p1(a1,X)\nremove conc at 1: p3(a1,a3)\n"
                 + "ante at 1 p1(a1,a3)\nante at 2 null\nconc at 1 p3(a1,a1)\nconc at 2 p3(a1,Z)\n"
                 + "remove ante at 1: p1(a1,a3)\naddAnte: p1(a1,a3)\naddConc: p3(a1,a3)\n"
                 + "addAnte: p4(Z,X)\naddAnte: p4(W,X1)\n"
                 + "insertAnteAt: p4(X,X), 1\ninsertAnteAt: p4(Z,X), 2\n"
                 + "CNF is now:\n(not(p4(X,X));\n not(p4(Z,X));\n not(p1(a1,a3));\n not(p4(Z,X));\n"
                 + " not(p4(W,X1));\n p3(a1,a1);\n p3(a1,Z);\n p3(a1,a3))\n"
                 + "\nCNF clone is:\n" + clone + "\n", run("Driver4"));
  }

  @Test
  public void ruleEditingLeavesTheCloneAlone() throws Exception {
    String out = run("Driver5");
    // This rule text opens the transcript and is printed again as the clone after the rule is
    // edited in place.
    String clone = "p1(a1,X) :- \n\tp2(a2,Y),\n\tp3(a3,Z),\n\tp1(a1,Y),\n\tp2(a2,Z).";
    assertEquals("\nfor Rule:\n" + clone + "\n"
                 + "ante at 2 p3(a3,Z)\nconc at 1 p1(a1,X)\nremove ante at 2: p3(a3,Z)\n"
                 + "ante at 1 p2(a2,Y)\nante at 2 p1(a1,Y)\nante at 3 p2(a2,Z)\nconc at 1 p1(a1,X)\n"
                 + "remove ante at 1: p2(a2,Y)\n"
                 + "insertAnteAt: p2(a2,Y), 1\ninsertAnteAt: p1(a1,X), 2\n"
                 + "Rule is now:\np1(a1,X) :- \n\tp2(a2,Y),\n\tp1(a1,X),\n\tp1(a1,Y),\n\tp2(a2,Z).\n"
                 + "\nRule clone is:\n" + clone + "\n", out);
  }
}

/*
 * Sends Java terms to an XSB Prolog process through XsbConnection and checks how they come back.
 * query returns one Object[] row per solution, holding the bindings of the goal's variables in
 * order. command gives true or false for success or failure and throws on a Prolog error.
 */
package com.kb.server;

import com.kb.xsb.List;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import org.junit.Test;
import static org.junit.Assert.*;

public class XsbConnectionTest {

  @Test
  public void termsComeBackAsPrologReadThem() throws Exception {
    XsbConnection xsb = new XsbConnection(".");
    Variable x = new Variable("X");
    Object sent = new Structure("f", new Object[] {
      "it's a\\b\n", "[]", null, new Integer(-5), new Long(12345678901L), new Float(2.5e-7f),
      new List("a", new List(new Integer(1), null)), new List("a", new Variable("T")),
      new Object[] { "x", "y" }, new Structure(new Structure("g", "a"), "b"),
      Boolean.TRUE, new Character('c') });
    // Unifying X with the sent term returns it as Prolog built it, so each argument shows how one
    // Java type is mapped.
    Object[] back = xsb.query(new Structure("=", x, sent));
    assertEquals(1, back.length);
    Structure f = (Structure) ((Object[]) back[0])[0];
    assertEquals("it's a\\b\n", f.arg(0));
    assertEquals("[]", f.arg(1));
    // A null argument comes back as a fresh Variable.
    assertTrue(f.arg(2) instanceof Variable);
    assertEquals(new Integer(-5), f.arg(3));
    assertEquals(new Long(12345678901L), f.arg(4));
    assertEquals(new Float(2.5e-7f), f.arg(5));
    assertEquals("[a,1]", f.arg(6).toString());
    // The list ends in the atom [], which comes back as the string "[]" in the last cdr.
    assertEquals("[]", ((List) ((List) f.arg(6)).cdr).cdr);
    assertTrue(((List) f.arg(7)).cdr instanceof Variable);
    // An Object[] is sent as a Prolog list.
    assertEquals("[x,y]", f.arg(8).toString());
    assertEquals(new Structure(new Structure("g", "a"), "b"), f.arg(9));
    // Boolean.TRUE and the Character c come back as the plain strings true and c.
    assertEquals("true", f.arg(10));
    assertEquals("c", f.arg(11));
  }

  @Test
  public void failureIsFalseAndAnErrorThrows() throws Exception {
    XsbConnection xsb = new XsbConnection(".");
    assertTrue(xsb.command("true"));
    assertFalse(xsb.command("fail"));
    try {
      // An unknown predicate raises existence_error in Prolog, which surfaces as a
      // RuntimeException carrying the error text.
      xsb.command(new Structure("no_such_goal", "a"));
      fail("no error");
    } catch (RuntimeException e) {
      assertTrue(e.getMessage(), e.getMessage().indexOf("existence_error") >= 0);
    }
    Variable x = new Variable("X");
    Variable y = new Variable("Y");
    Object[] pairs = xsb.query(new Structure("member", new Structure("-", x, y),
        new List(new Structure("-", new Integer(1), "a"), new List(new Structure("-", new Integer(2), "b"), null))));
    assertEquals(2, pairs.length);
    // Row 1 is the second solution and column 1 is Y, the second variable.
    assertEquals("b", ((Object[]) pairs[1])[1]);
  }
}

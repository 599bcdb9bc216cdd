/*
 * Checks PrologReader, which reads one clause per command() call from a character stream. It gives
 * atoms as Strings, variables as Variable, numbers as Integer or Float, compound terms as
 * Structure and lists as List cells. One test runs the reader's main on a temporary file and
 * compares what it prints; the others read strings.
 */
package com.kb.kbddutil;

import com.kb.Printed;
import com.kb.xsb.List;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;

import org.junit.Test;
import static org.junit.Assert.*;

public class PrologReaderTest {

  static Object read(String text) throws Exception {
    return new PrologReader(new StringReader(text)).command();
  }

  @Test
  public void mainEchoesTheTermsOfAFileUpToHalt() throws Exception {
    File f = File.createTempFile("terms", ".P");
    f.deleteOnExit();
    FileWriter w = new FileWriter(f);
    w.write("% facts\np(a).\nq(X, 'Big Ben', [1,2|T]).\nhalt.\nr(b).\n");
    w.close();
    // main prints each term after a "> " prompt and stops at halt, so r(b) never shows and a last
    // prompt is left open.
    String out = Printed.of(PrologReader.class, new String[] { f.getPath() });
    // The expected text is built with the platform line separator that the printed output uses.
    String nl = System.getProperty("line.separator");
    assertEquals("> p(a)" + nl + "> q(X,'Big Ben',[1,2|T])" + nl + "> ", out);
  }

  @Test
  public void readsEachFormOfTerm() throws Exception {
    assertEquals("abc", read("abc."));
    assertEquals("Hello 'world'", read("'Hello ''world'''."));
    assertEquals(new Variable("X"), read("X."));
    assertEquals(new Variable("_y"), read("_y."));
    assertEquals(new Structure("n", new Integer(42), new Float(2.5f)), read("n(42, 2.5)."));
    // The empty list and input holding only a comment both read as null.
    assertNull(read("[]."));
    assertNull(read("% only a comment\n"));
    assertEquals(new Structure("f", "a", new Variable("B")), read("/* c */ f(a, B)."));
    // A term applied to further arguments becomes a Structure whose functor is itself a Structure.
    assertEquals(new Structure(new Structure("f", "a"), "b"), read("f(a)(b)."));
    assertEquals(new Structure("w", new Structure("/", "p", new Integer(2))), read("w(p/2)."));
    assertEquals(new Structure(":-", "h", new Structure(",", "a", "b")), read("h :- a, b."));
    PrologReader two = new PrologReader(new StringReader("p(X) :- X > 150.\nq(2.5).\n"));
    // Both X occurrences in one clause compare equal to a single Variable("X").
    Variable x = new Variable("X");
    assertEquals(new Structure(":-", new Structure("p", x), new Structure(">", x, new Integer(150))), two.command());
    assertEquals(new Structure("q", new Float(2.5f)), two.command());
    List l = (List) read("[a, b, c].");
    assertEquals(3, l.length());
    // A proper list ends in a null cdr after its third cell.
    assertNull(((List) ((List) l.cdr).cdr).cdr);
    List partial = (List) read("[a|T].");
    assertEquals("a", partial.car);
    assertEquals(new Variable("T"), partial.cdr);
  }

  @Test
  public void reportsASyntaxErrorAndReadsOn() throws Exception {
    // After each error the reader goes on with the next clause: q(b c) fails on c, p(a. fails on
    // the full stop, and r(d) is then read normally.
    PrologReader r = new PrologReader(new StringReader("p(a).\nq(b c).\np(a.\nr(d).\n"));
    assertEquals(new Structure("p", "a"), r.command());
    try {
      r.command();
      fail("no syntax error");
    } catch (PrologSyntaxError e) {
      assertTrue(e.getMessage(), e.getMessage().endsWith("Unknown token: c"));
    }
    try {
      r.command();
      fail("no syntax error");
    } catch (PrologSyntaxError e) {
      assertTrue(e.getMessage(), e.getMessage().endsWith("Unknown token: ."));
    }
    assertEquals(new Structure("r", "d"), r.command());
  }
}

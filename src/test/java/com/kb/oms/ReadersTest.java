/*
 * Exercises the readers for the KFL, KIF and m-code text formats. For each reader it checks the
 * terms built, the line number reported for each entry, and the message and line of its syntax
 * errors. Three helpers feed the tests: file writes text to a temporary file for KFLFile and the
 * command-line mains, mainOutput captures what a main class prints with line separators
 * normalised, and mcodeCST builds the symbol table MCodeReader needs. The tests share no state;
 * each builds its own reader over a fresh file or string.
 */
package com.kb.oms;

import com.kb.Printed;
import com.kb.logic.util.ConstSymbolTable;
import com.kb.xsb.Structure;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;

import org.junit.Test;
import static org.junit.Assert.*;

public class ReadersTest {

  /**
   * The writer is closed before returning so the text is flushed to disk before any reader opens
   * the file.
   */
  static File file(String text) throws Exception {
    File f = File.createTempFile("read", ".kfl");
    f.deleteOnExit();
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
    return f;
  }

  /**
   * Normalising the platform line separator to \n lets the expected strings below be written once
   * for every platform.
   */
  static String mainOutput(Class main, String[] args) throws Exception {
    return Printed.of(main, args).replace(System.getProperty("line.separator"), "\n");
  }

  /**
   * Declares fid and cid as one-argument functions; the m-code tests expect getFID and getCID to
   * print as fid(N) and cid(C).
   */
  static ConstSymbolTable mcodeCST() {
    ConstSymbolTable cst = new ConstSymbolTable();
    cst.addFunct("fid", 1);
    cst.addFunct("cid", 1);
    return cst;
  }

  @Test
  public void kflTestPrintsEachEntryOfFooKflWithItsLine() throws Exception {
    // The assertions fix the printed form line-colon-term, with colon keywords quoted as atoms and
    // quoted strings wrapped in qstr.
    String out = mainOutput(KflTest.class, new String[0]);
    assertTrue(out, out.startsWith("2: ':Type'(animal)\n3: ':Inst'(type)\n"));
    assertTrue(out, out.contains("\n11: ':Pred'(owns)\n12: ':Inst'(predicate)\n13: ':Sig'(person,animal)\n"
                                 + "14: ':Args'(qstr(owner),qstr(pet))\n15: ':Mode'(b,f)\n"));
    assertTrue(out, out.contains("\n19: ':Sig'(animal,->,integer)\n"));
    assertTrue(out, out.contains("\n31: forall([ivar('?p')],=>(person(ivar('?p')),exists([ivar('?a')],"
                                 + "and(animal(ivar('?a')),owns(ivar('?p'),ivar('?a'))))))\n"
                                 + "32: ':IC'(qstr('every person owns an animal'))\n"));
  }

  @Test
  public void testPrintsTheExpressionsOfTheFileNamed() throws Exception {
    // The expected output shows the trailing ; comment dropped and each expression printed on its
    // own line, without line numbers.
    File f = file(":Const fido ; a dog\n(and (dog fido) (pet fido))\n");
    assertEquals("':Const'(fido)\nand(dog(fido),pet(fido))\n",
                 mainOutput(com.kb.oms.Test.class, new String[] { f.getPath() }));
  }

  @Test
  public void kflFileParsesSentencesWithTheirLines() throws Exception {
    // entries that need no look-up in the OMS
    KFLFile kf = new KFLFile(file("; pets\n\n(owns joe fido)\n:IC \"a rule\"\n"
                                  + "(or (dog ?x)\n    (cat ?x) (bird ?x))\n(forall ((?d dog) ?e) (likes ?d ?e))\n"));
    kf.parse(null);
    assertEquals(4, kf.numEntries());
    KFLIterator it = kf.kfl();
    // lineNumber is asked before nextKFL and gives the line of the entry about to be returned.
    assertEquals(3, it.lineNumber());
    assertEquals("owns(joe,fido)", it.nextKFL().toString());
    assertEquals(4, it.lineNumber());
    assertEquals("':IC'(qstr('a rule'))", it.nextKFL().toString());
    assertEquals(5, it.lineNumber());
    assertEquals("or(dog(ivar('?x')),or(cat(ivar('?x')),bird(ivar('?x'))))", it.nextKFL().toString());
    assertEquals(7, it.lineNumber());
    // A typed variable (?d dog) becomes ','(ivar('?d'),dog), while the untyped ?e stays a bare
    // ivar.
    assertEquals("forall([','(ivar('?d'),dog),ivar('?e')],likes(ivar('?d'),ivar('?e')))", it.nextKFL().toString());
    assertFalse(it.hasNext());
  }

  @Test
  public void kflErrorsReportTheirLines() throws Exception {
    try {
      new KFLFile(file("(p a)\n\n(q b))\n(r c)\n")).parse(null);
      fail();
    } catch (SyntaxError e) {
      assertEquals("Unbalanced parentheses", e.getMessage());
      assertEquals(3, e.getLineNumber());
    }
    try {
      new KFLFile(file("(p a)\ndog fido)\n")).parse(null);
      fail();
    } catch (KFLException e) {
      assertEquals("Expected a Structure", e.getMessage());
      assertEquals(2, e.getLineNumber());
    }
    try {
      // exists given a bare ?x instead of a variable list is rejected, with the variable named in
      // the message.
      KflReader.makeBooleansBinary(new KflReader(new StringReader("(exists ?x (p ?x))")).readKflExpr());
      fail();
    } catch (SyntaxError e) {
      assertEquals("Invalid var spec ?x", e.getMessage());
    }
  }

  @Test
  public void kifReaderReadsVariablesQuantifiersStringsAndBooleans() throws Exception {
    // After the Java escapes the KIF text holds "say \"hi\"", so the reader must unescape \"
    // inside strings; the expected qstr holds plain quotes.
    KifReader r = new KifReader(new StringReader(
      "(forall (?x @rest) (=> (p ?x @rest) (q \"say \\\"hi\\\"\" 'a 12)))\n#t #f x7 -3 #\\space"));
    Structure s = (Structure) r.readExpr();
    assertEquals("forall", s.functor());
    assertEquals(new Structure(new Structure("ivar", "?x"), new Structure("svar", "@rest")), s.arg(0));
    assertEquals("=>(p(ivar('?x'),svar('@rest')),q(qstr('say \"hi\"'),quote(a),12))", s.arg(1).toString());
    // The 12 in q's third argument is checked by type: numbers are read as Integer, not as
    // strings.
    assertEquals(new Integer(12), ((Structure) ((Structure) s.arg(1)).arg(1)).arg(2));
    // The same reader continues on the stream: #t and #f become Booleans, x7 a string, -3 an
    // Integer and #\space a Character.
    assertEquals(Boolean.TRUE, r.readExpr());
    assertEquals(Boolean.FALSE, r.readExpr());
    assertEquals("x7", r.readExpr());
    assertEquals(new Integer(-3), r.readExpr());
    assertEquals(new Character(' '), r.readExpr());
    // At end of input readExpr returns the shared eof object, so it is compared by identity.
    assertSame(KifReader.eof, r.readExpr());
    assertEquals("':Inst'(type)", new KflReader(new StringReader(":Inst type")).readKflExpr().toString());
  }

  @Test
  public void kifErrorsReportTheirLines() throws Exception {
    KifReader r = new KifReader(new StringReader("(p a)\n(q\n  (r b)\n"));
    r.readExpr();
    try {
      r.readExpr();
      fail();
    } catch (SyntaxError e) {
      assertEquals("File ends unexpectedly", e.getMessage());
      assertEquals(4, e.getLine());
    }
    try {
      new KifReader(new StringReader("\n(c #\\ab)")).readExpr();
      fail();
    } catch (SyntaxError e) {
      assertEquals("Invalid character ab", e.getMessage());
      assertEquals(2, e.getLine());
    }
  }

  @Test
  public void mcodeReaderTurnsEachSclsGroupIntoAnOMSCNF() throws Exception {
    // Each scls line opens a clause, and the cltl lines after it name that clause id, a predicate,
    // its argument list and pos or neg; readCNF gathers one scls group per call.
    MCodeReader r = new MCodeReader(new StringReader(
      "; m-code\n(scls 1 c1 0)\n(cltl c1 dog (fido) pos 0)\n"
      + "(scls 2 c2 0)\n(cltl c2 dog (?x) neg 0)\n(cltl c2 owns (joe ?x) pos 1)\n"
      + "(scls 3 c3 0)\n(cltl c3 raining [] pos 0)\n"), mcodeCST());
    OMSCNF c = r.readCNF();
    assertEquals("(dog(fido))", c.toString());
    assertEquals("fid(1)", c.getFID().toString());
    assertEquals("cid(c1)", c.getCID().toString());
    c = r.readCNF();
    assertEquals("fid(2)", c.getFID().toString());
    // A neg literal is wrapped in not, ?x is printed as _x, and the literals are joined with ;.
    assertEquals("(not(dog(_x)); owns(joe,_x))", c.toString());
    c = r.readCNF();
    // [] is an empty argument list, so raining is read as an atom with no arguments.
    assertEquals("(raining)", c.toString());
    // null marks that no scls group is left.
    assertNull(r.readCNF());
  }

  @Test
  public void mcodeErrorsNameTheirLine() throws Exception {
    try {
      new MCodeReader(new StringReader("(scls 1 c1 0)\n(cltl c1 p [] pos 0)\ncltl c1 q [] pos 0)\n"), mcodeCST()).readCNF();
      fail();
    } catch (Error e) {
      assertEquals("line: 3: expected a structure", e.getMessage());
    }
    try {
      // An argument list must be parenthesised or []; the bare fido is rejected with an Error
      // whose message starts with the token.
      new MCodeReader(new StringReader("(scls 1 c1 0)\n(cltl c1 p fido pos 0)\n"), mcodeCST()).readCNF();
      fail();
    } catch (Error e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("unrec arg: fido"));
    }
  }
}

/*
 * Loads a KFL file into an OMS kept under a temporary databases directory, then asks it questions.
 * It checks that a file with a syntax error reports its line and adds nothing, and that a new
 * OMSAPI on the same directory still sees the earlier load. The write, load and values helpers and
 * PETS are shared with OMSJobsTest.
 */
package com.kb.oms;

import com.kb.logic.Literal;
import com.kb.logic.util.NegStringGenerator;
import com.kb.xsb.Structure;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.TreeSet;

import org.junit.Test;
import static org.junit.Assert.*;

public class KFLLoadAskTest {

  /**
   * Declares types (dog has sup animal), a predicate with a person-animal signature and three
   * constants, then the facts.
   */
  static final String PETS =
      "; pets and their owners\n"
      + ":Type animal\n:Inst type\n\n"
      + ":Type dog\n:Inst type\n:sup animal\n\n"
      + ":Type person\n:Inst type\n\n"
      + ":Pred owns\n:Sig person animal\n:Inst extensionalPred\n\n"
      + ":Const fido\n:Const rex\n:Const ann\n\n"
      + "(dog fido)\n(dog rex)\n(person ann)\n(owns ann fido)\n(owns ann rex)\n";

  static File write(File dir, String name, String text) throws Exception {
    File f = new File(dir, name);
    // FileWriter uses the platform default encoding.
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
    return f;
  }

  static void load(OMSAPI oms, File f) throws Exception {
    KFLFile kfl = new KFLFile(f);
    kfl.parse(oms);
    // loadFile returns the violations the load found, and a clean load gives none.
    assertEquals(0, new KFLLoader(oms).loadFile(kfl, true).length);
  }

  /** The values of the one variable of a query, sorted. */
  static String values(OMSAPI oms, String query) throws Exception {
    OMSAnswers a = oms.ask(query);
    if (a == null)
      return "none";
    TreeSet s = new TreeSet();
    for (int i = 0; i < a.numAnswers(); i++)
      s.add(a.answer(i, 0));
    return s.toString();
  }

  @Test
  public void loadAskSyntaxErrorAndRestart() throws Exception {
    File dbs = Files.createTempDirectory("omsdbs").toFile();
    // Must be set before OMSAPI is built.
    System.setProperty("databasesDirectory", dbs.getPath());
    NegStringGenerator nsg = Literal.getNegStringGenerator();   // IRGTrans sets enot
    try {
      OMSAPI oms = new OMSAPI();
      load(oms, write(dbs, "pets.kfl", PETS));
      assertNotNull(oms.ask("(dog fido)"));
      assertNull(oms.ask("(dog ann)"));
      assertEquals("[fido, rex]", values(oms, "(owns ann ?a)"));
      assertEquals("[fido, rex]", values(oms, "(isa ?x animal)"));

      KFLFile bad = new KFLFile(write(dbs, "bad.kfl",
          ":Type cat\n:Inst type\n\n(cat tom))\n(cat felix)\n"));
      try {
        bad.parse(oms);
        fail("no syntax error");
      } catch (SyntaxError e) {
        assertEquals(4, e.getLine());
      }
      // Nothing from the bad file was stored, so tom is unknown.
      assertEquals("none", values(oms, "(isa tom ?t)"));
      oms.close();

      oms = new OMSAPI();
      // The new OMSAPI finds the pets facts already in the databases directory.
      assertEquals("[fido, rex]", values(oms, "(owns ann ?a)"));
      load(oms, write(dbs, "more.kfl",
          ":Type pet\n:Inst type\n\n(dog max)\n(=> (dog ?x) (pet ?x))\n"));
      // The rule makes max a pet along with fido and rex, and the TreeSet sorts the three.
      assertEquals("[fido, max, rex]", values(oms, "(pet ?x)"));
      Structure max = new Structure("dog", "max");
      assertEquals(max, oms.getSentence(oms.getFID(max)));
      oms.close();
    } finally {
      Literal.setNegStringGenerator(nsg);
      System.clearProperty("databasesDirectory");
    }
  }
}

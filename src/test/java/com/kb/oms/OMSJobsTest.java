/*
 * Runs the OMS jobs through one OMSAPI that all the tests share, opened once on a temporary
 * directory and loaded with PETS. Each test loads its own KFL files with fresh names and symbols.
 * Tests that bring in violations delete the offending facts and commit, so the shared KB stays
 * consistent for the others. The jobs covered are deletion, integrity constraints, quantifiers,
 * variants, symbol lookup, deparsing, schemas, dumps and the MCode reader. The static fields hold
 * that shared state, and close restores the negation-string generator and the property.
 */
package com.kb.oms;

import com.kb.client.Violation;
import com.kb.logic.Literal;
import com.kb.logic.util.NegStringGenerator;
import com.kb.xsb.Structure;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.*;

/** The OMS's jobs through OMSAPI, on one KB loaded from KFLLoadAskTest.PETS. */
public class OMSJobsTest {

  static File dbs;
  static OMSAPI oms;
  static NegStringGenerator nsg;

  @BeforeClass
  public static void open() throws Exception {
    dbs = Files.createTempDirectory("omsjobs").toFile();
    // Set before the OMSAPI is built.
    System.setProperty("databasesDirectory", dbs.getPath());
    nsg = Literal.getNegStringGenerator();
    oms = new OMSAPI();
    KFLLoadAskTest.load(oms, KFLLoadAskTest.write(dbs, "pets.kfl", KFLLoadAskTest.PETS));
  }

  @AfterClass
  public static void close() throws Exception {
    oms.close();
    Literal.setNegStringGenerator(nsg);
    System.clearProperty("databasesDirectory");
  }

  static Violation[] load(String name, String text) throws Exception {
    KFLFile kfl = new KFLFile(KFLLoadAskTest.write(dbs, name, text));
    kfl.parse(oms);
    // Unlike KFLLoadAskTest.load, returns the violations so a test can inspect them.
    return new KFLLoader(oms).loadFile(kfl, true);
  }

  static Object kif(String text) {
    return new OMSUtils(oms).parse(text);
  }

  @Test
  public void deleteByFormulaFidAndSymbol() throws Exception {
    KFLLoadAskTest.load(oms, KFLLoadAskTest.write(dbs, "cats.kfl",
        ":Type cat\n:Inst type\n\n:Const tom\n:Const kit\n:Const max\n(cat tom)\n(cat kit)\n(cat max)\n"));
    // A fact can be removed by its sentence, by its FID, or through a constant it uses, as max is.
    assertTrue(oms.delete(new Structure("cat", "tom")));
    assertEquals("[kit, max]", KFLLoadAskTest.values(oms, "(cat ?x)"));
    assertTrue(oms.deleteFID(oms.getFID(new Structure("cat", "kit"))));
    assertEquals("[max]", KFLLoadAskTest.values(oms, "(cat ?x)"));
    assertTrue(oms.deleteSymbol("max"));
    assertEquals("none", KFLLoadAskTest.values(oms, "(cat ?x)"));
    // Deleting the type itself leaves no symbol matching cat.
    assertTrue(oms.deleteSymbol("cat"));
    assertEquals(0, oms.matchSymbols("cat").length);
    assertEquals(-100, new OMSUtils(oms).getKBPropArity("cat"));
  }

  @Test
  public void constraintViolation() throws Exception {
    // The :IC line makes the implication a constraint. bob owns fido but is no person, so the load
    // reports one violation.
    Violation[] v = load("ic.kfl", ":Const bob\n\n(=> (owns ?p ?a) (person ?p))\n:IC \"owners must be persons\"\n\n"
        + "(owns bob fido)\n");
    assertEquals(1, v.length);
    assertEquals("owners must be persons", v[0].msg());
    // The bindings pair each variable of the constraint with its value.
    assertEquals("[['?p',bob],['?a',fido]]", v[0].bindings()[0].toString());
    assertEquals(oms.getFID((Structure) kif("(=> (owns ?p ?a) (person ?p))")), v[0].id());
    oms.delete(new Structure("owns", "bob", "fido"));
    // Once the offending fact is gone, commit finds no violations.
    assertEquals(0, oms.commit().length);
    // a load that fails part way leaves nothing behind
    try {
      // (owns zoe) has one argument where owns takes two. The earlier (person zoe) must not stay.
      load("bad.kfl", ":Const zoe\n(person zoe)\n(owns zoe)\n");
      fail("owns takes two arguments");
    } catch (KFLArityException e) {
    }
    assertNull(oms.ask("(person zoe)"));
  }

  @Test
  public void quantifiers() throws Exception {
    // The first sentence derives pet. The second requires every dog to have a person owner, which
    // fido and rex meet through ann.
    assertEquals(0, load("q.kfl", ":Type pet\n:Inst type\n\n"
        + "(forall (?x) (=> (and (dog ?x) (exists (?p) (owns ?p ?x))) (pet ?x)))\n"
        + "(forall (?x) (=> (dog ?x) (exists ((?p person)) (owns ?p ?x))))\n").length);
    assertEquals("[fido, rex]", KFLLoadAskTest.values(oms, "(pet ?x)"));
    // lassie has no owner, and the violation message is the constraint's own text.
    Violation[] v = load("stray.kfl", ":Const lassie\n(dog lassie)\n");
    assertEquals(1, v.length);
    assertEquals("(forall (?x) (=> (dog ?x) (exists ((?p person)) (owns ?p ?x))))", v[0].msg());
    // Removed so the shared KB has no violation left.
    oms.delete(new Structure("dog", "lassie"));
    assertEquals(0, oms.commit().length);
  }

  @Test
  public void sameSentenceTwiceIsAVariant() throws Exception {
    load("v1.kfl", ":Type friendly\n:Inst type\n\n(=> (dog ?x) (friendly ?x))\n(dog fido)\n");
    // Differs from v1's rule only in the variable name, so it counts as a variant and gets no FID
    // of its own.
    load("v2.kfl", "(=> (dog ?z) (friendly ?z))\n");
    assertNotNull(oms.getFID((Structure) kif("(=> (dog ?x) (friendly ?x))")));
    assertNull(oms.getFID((Structure) kif("(=> (dog ?z) (friendly ?z))")));
    // (dog fido) is stated in both PETS and v1 but holds one FID.
    assertEquals(1, oms.getFIDs(new Structure("dog", "fido")).length);
  }

  @Test
  public void usesAndPatterns() throws Exception {
    // Only stored sentences count, not the pet facts derived about rex. The TreeSet gives a fixed
    // order.
    Structure[] fids = oms.getUses("rex");
    TreeSet s = new TreeSet();
    for (int i = 0; i < fids.length; i++)
      s.add(oms.getSentence(fids[i]).toString());
    assertEquals("[dog(rex), owns(ann,rex)]", s.toString());
    assertEquals("[rex]", Arrays.asList(oms.matchSymbols("*ex")).toString());
    assertEquals("[person]", Arrays.asList(oms.matchSymbols("p?rs*")).toString());
  }

  @Test
  public void deparse() throws Exception {
    assertEquals("(owns ann fido)", oms.toKBL(oms.getSentence(oms.getFID(new Structure("owns", "ann", "fido")))));
    // Deparsing must keep the typed quantified variable, the and of three, and the escaped quotes.
    String text = "(forall ((?x dog)) (=> (and (pet ?x) (owns ann ?x) (name ?x \"a \\\"good\\\" dog\")) (exists (?p) (owns ?p ?x))))";
    assertEquals(text, oms.toKBL((Structure) kif(text)));
  }

  @Test
  public void schemaInstances() throws Exception {
    load("schema.kfl", ":Type keeper\n:Inst type\n\n:Type tame\n:Inst type\n\n(keeper ann)\n"
        + "(schema (keeper ?o) (=> (owns ?o ?x) (tame ?x)))\n");
    assertEquals("[fido, rex]", KFLLoadAskTest.values(oms, "(tame ?x)"));
    oms.deleteFID(oms.getFID((Structure) kif("(schema (keeper ?o) (=> (owns ?o ?x) (tame ?x)))")));
    // Deleting the schema removes the tame facts its instances derived.
    assertEquals("none", KFLLoadAskTest.values(oms, "(tame ?x)"));
  }

  @Test
  public void dumps() throws Exception {
    OMSUtils utils = new OMSUtils(oms);
    File xsb = new File(dbs, "x.P"), db = new File(dbs, "db.P"), log = new File(dbs, "log.P");
    assertTrue(utils.dumpXSB(xsb));
    utils.dumpDB(db);
    utils.dumpLog(log);
    assertTrue(new String(Files.readAllBytes(xsb.toPath())).contains("dog_EDB(fido, fid("));
    assertTrue(new String(Files.readAllBytes(db.toPath())).contains("dog_EDB(fido, fid("));
    assertTrue(new String(Files.readAllBytes(log.toPath())).startsWith("tx("));

    // These properties name the dump files a loader writes once setDump(true) is set. They are
    // cleared in finally so no other load dumps.
    System.setProperty("omsgui.load.xsbDump", new File(dbs, "dxsb.P").getPath());
    System.setProperty("omsgui.load.dbDump", new File(dbs, "ddb.P").getPath());
    System.setProperty("omsgui.load.logDump", new File(dbs, "dlog.P").getPath());
    try {
      KFLFile kfl = new KFLFile(KFLLoadAskTest.write(dbs, "d.kfl", ":Const zed\n(person zed)\n"));
      kfl.parse(oms);
      KFLLoader loader = new KFLLoader(oms);
      loader.setDump(true);
      loader.loadFile(kfl, true);
    } finally {
      System.clearProperty("omsgui.load.xsbDump");
      System.clearProperty("omsgui.load.dbDump");
      System.clearProperty("omsgui.load.logDump");
    }
    assertTrue(new String(Files.readAllBytes(new File(dbs, "ddb.P").toPath())).contains("person_EDB(zed, fid("));
    assertTrue(new File(dbs, "dxsb.P").length() > 0);
    assertTrue(new File(dbs, "dlog.P").length() > 0);
  }

  @Test
  public void mcodeReaderMain() throws Exception {
    // The same scls and cltl clause code that oms_canon emits, here written out as text.
    File f = KFLLoadAskTest.write(dbs, "mc.kbl", "(scls 1 c1 0) (cltl c1 owns (joe ?x) pos 0)\n");
    // The expected tail shows the clause read back with ?x as _x.
    assertTrue(ReadersTest.mainOutput(MCodeReader.class, new String[] { f.getPath() })
        .endsWith("done building oms cst\n(owns(joe,_x))\n"));
  }
}

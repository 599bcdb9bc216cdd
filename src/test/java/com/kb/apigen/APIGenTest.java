/*
 * Loads a small KFL ontology of people, colours and couples into a new database in a temporary
 * folder, runs APIGen to write its Java API into package toy, then drives the generated classes by
 * reflection, since they do not exist when this test compiles. It checks extents, single-valued
 * predicates, a function term built from its arguments and read back through a variable, and a
 * QuerySet over two variables. System properties and the negation-string generator are
 * process-wide, so the finally block puts them back.
 */
package com.kb.apigen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kb.client.Connection;
import com.kb.client.KBObject;
import com.kb.client.ObjQuery;
import com.kb.client.Query;
import com.kb.client.QuerySet;
import com.kb.logic.Literal;
import com.kb.logic.util.NegStringGenerator;
import com.kb.oms.KFLFile;
import com.kb.oms.KFLLoader;
import com.kb.oms.OMSAPI;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.TreeSet;

import org.junit.Test;

public class APIGenTest {

  static final String PEOPLE =
      "; people, their favourite colours, and couples\n"
      + ":Type string\n:Inst type\n:sup top\n\n"
      + ":Type integerNumber\n:Inst type\n:sup top\n\n"
      + ":Type person\n:Inst type\n:sup top\n\n"
      + ":Type student\n:Inst type\n:sup person\n\n"
      + "; an enumerated type: its members are the constants below\n"
      + ":Type color\n:Inst type\n:sup top\n\n"
      + ":Type couple\n:Inst type\n:sup top\n\n"
      + ":Pred name\n:Sig person string\n:Inst extensionalPred\n\n"
      + ":Pred age\n:Sig person integerNumber\n:Inst extensionalPred\n\n"
      + ":Pred favoriteColor\n:Sig person color\n:Inst extensionalPred\n\n"
      + ":Fun pairOf\n:Sig person person -> couple\n:Args \"first\" \"second\" -> \"pair\"\n:Inst funSym\n\n"
      + ":Pred weddingYear\n:Sig couple integerNumber\n:Inst extensionalPred\n\n"
      + ":Const red\n:Const green\n:Const blue\n:Const ann\n:Const bob\n\n"
      + "(color red)\n(color green)\n(color blue)\n(student ann)\n(person bob)\n"
      + "(name ann \"Ann\")\n(name bob \"Bob\")\n(age ann 20)\n(age bob 41)\n"
      + "(favoriteColor ann red)\n(favoriteColor bob green)\n"
      + "(weddingYear (pairOf ann bob) 1999)\n";

  /**
   * Calls a public no-argument method by name; reflection is needed because the generated types
   * are only known at run time.
   */
  static Object call(Object o, String method) throws Exception {
    return o.getClass().getMethod(method, new Class[0]).invoke(o, new Object[0]);
  }

  static Object call(Object o, String method, Class[] types, Object[] args) throws Exception {
    return o.getClass().getMethod(method, types).invoke(o, args);
  }

  /**
   * Class.forName uses this class's loader, which sees the generated classes because apiDir is the
   * root of the test classes.
   */
  static Class toy(String name) throws Exception {
    return Class.forName("toy." + name);
  }

  /** APIGen writes the API of an ontology loaded into the KB; its classes load
      and answer through Connection, Query, ObjQuery, QuerySet and KBObject. */
  @Test public void generatedApiLoadsAndAnswers() throws Exception {
    NegStringGenerator nsg = Literal.getNegStringGenerator();   // IRGTrans sets enot
    File dbs = Files.createTempDirectory("apigen").toFile();
    System.setProperty("databasesDirectory", dbs.getPath());
    System.setProperty("kb.omsDatabase", "kb0");
    // the generated classes go where the system class loader finds them, with api_index
    System.setProperty("apiDir", new File(APIGenTest.class.getResource("/").toURI()).getPath());
    System.setProperty("apiPackage", "toy");
    try {
      File f = new File(dbs, "people.kfl");
      FileWriter w = new FileWriter(f);
      w.write(PEOPLE);
      w.close();
      OMSAPI oms = new OMSAPI();
      KFLFile kfl = new KFLFile(f);
      kfl.parse(oms);
      // loadFile must return an empty array; the test counts any element as a failed load.
      assertEquals(0, new KFLLoader(oms).loadFile(kfl, true).length);
      oms.close();

      APIGen.main(new String[0]);

      Class person = toy("person"), couple = toy("couple"), integerNumber = toy("integerNumber");
      // The generated API class is built with a null String argument and then serves as the
      // Connection for every query below.
      Connection api = (Connection)toy("api.API").getConstructor(new Class[] { String.class })
        .newInstance(new Object[] { null });
      Class[] c = { Class.class };
      Object[] people = (Object[])call(api, "extent", c, new Object[] { person });
      TreeSet names = new TreeSet();
      for (int i = 0; i < people.length; i++)
        names.add(((ObjQuery)call(people[i], "name")).nextElement().toString());
      assertEquals("[Ann, Bob]", names.toString());
      Object[] students = (Object[])call(api, "extent", c, new Object[] { toy("student") });
      assertEquals("[ann]", java.util.Arrays.asList(students).toString());
      assertEquals(3, ((Object[])call(api, "extent", c, new Object[] { toy("color") })).length);
      // ann and bob are picked by their printed names, not their positions, for the same reason.
      Object ann = people[0].toString().equals("ann") ? people[0] : people[1];
      Object bob = people[0] == ann ? people[1] : people[0];
      assertEquals("red", ((ObjQuery)call(ann, "favoriteColor")).nextElement().toString());
      assertEquals(20, ((KBObject)((ObjQuery)call(ann, "age")).nextElement()).intValue());

      // a function term: made from its arguments, and read back
      Object pair = toy("fn.pairOf").getConstructor(new Class[] { person, person })
        .newInstance(new Object[] { ann, bob });
      // A fresh integerNumber variable; fetch binds it to the wedding year, which intValue then
      // reads.
      KBObject year = (KBObject)toy("api.Variable").getMethod("integerNumber", new Class[0]).invoke(null, new Object[0]);
      Query q = (Query)call(api, "weddingYear", new Class[] { couple, integerNumber }, new Object[] { pair, year });
      assertTrue(q.fetch());
      assertEquals(1999, year.intValue());
      KBObject cpl = (KBObject)toy("api.Variable").getMethod("couple", new Class[0]).invoke(null, new Object[0]);
      // The same predicate with the year given as an int and the couple left open: fetch binds cpl
      // to the pairOf term, and cast yields an instance of the generated fn.pairOf class whose
      // first() returns ann.
      q = (Query)call(api, "weddingYear", new Class[] { couple, int.class }, new Object[] { cpl, new Integer(1999) });
      assertTrue(q.fetch());
      Object p = cpl.cast(couple);
      assertEquals("toy.fn.pairOf", p.getClass().getName());
      assertEquals(ann, call(p, "first"));

      KBObject who = (KBObject)toy("api.Variable").getMethod("person", new Class[0]).invoke(null, new Object[0]);
      KBObject color = (KBObject)toy("api.Variable").getMethod("color", new Class[0]).invoke(null, new Object[0]);
      // QuerySet walks every answer of favoriteColor, handing back the current bindings of who and
      // color as one row each time.
      QuerySet s = new QuerySet((Query)call(api, "favoriteColor", new Class[] { person, toy("color") },
        new Object[] { who, color }), new KBObject[] { who, color });
      TreeSet rows = new TreeSet();
      while (s.hasNext()) {
        KBObject[] r = s.next();
        rows.add(r[0] + " " + r[1]);
      }
      assertEquals("[ann red, bob green]", rows.toString());
      api.close();
    } finally {
      Literal.setNegStringGenerator(nsg);
      System.clearProperty("databasesDirectory");
      System.clearProperty("kb.omsDatabase");
      System.clearProperty("apiDir");
      System.clearProperty("apiPackage");
    }
  }
}

/*
 * Loads a small pets ontology into OMS under a temporary databases directory and drives the
 * translator's GUI to write Prolog files, which swipl then queries. Class setup writes PETS,
 * parses and loads it, and translates it into ddb; the tests query that output, translate again
 * with RDBTrans or after validation, and read rules.P. translate clicks Translate and polls
 * trans.log for a DONE line, hiding every other visible window and recording frame titles in
 * shown. It then clicks the DDB button and copies two library files beside the output. The tests
 * need swipl on the PATH and a display for the Swing windows.
 */
package com.kb.trans.oms;

import com.kb.logic.Literal;
import com.kb.logic.Rule;
import com.kb.logic.util.NegStringGenerator;
import com.kb.oms.KFLFile;
import com.kb.oms.KFLLoader;
import com.kb.oms.OMSAPI;
import com.kb.trans.gui.TransDisplay;
import com.kb.trans.rdb.RDBTrans;
import com.kb.xsb.Structure;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import javax.swing.AbstractButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.*;

/** OMSTrans and RDBTrans on a small KFL ontology: the translate button
 * runs the Translator on a thread; SWI-Prolog consults what it writes. */
public class OMSTransTest {

  /**
   * ancestor is recursive through parent. fears depends on bites, which is declared intensional
   * but has neither facts nor rules, so validation has an undefined subgoal to remove.
   */
  static final String PETS =
      ":Type animal\n:Inst type\n:sup top\n\n:Type dog\n:Inst type\n:sup animal\n\n"
      + ":Type person\n:Inst type\n:sup top\n\n"
      + ":Pred owns\n:Sig person animal\n:Inst extensionalPred\n\n"
      + ":Pred parent\n:Sig person person\n:Inst extensionalPred\n\n"
      + ":Pred ancestor\n:Sig person person\n:Inst intensionalPred\n\n"
      + ":Pred petOwner\n:Sig person\n:Inst intensionalPred\n\n"
      + ":Pred bites\n:Sig animal person\n:Inst intensionalPred\n\n"
      + ":Pred fears\n:Sig person animal\n:Inst intensionalPred\n\n"
      + ":Const rex\n:Const ann\n:Const bob\n:Const cid\n\n"
      + "(dog rex)\n(person ann)\n(person bob)\n(person cid)\n(owns bob rex)\n"
      + "(parent ann bob)\n(parent bob cid)\n"
      + "(=> (parent ?x ?y) (ancestor ?x ?y))\n"
      + "(=> (and (parent ?x ?z) (ancestor ?z ?y)) (ancestor ?x ?y))\n"
      + "(=> (and (owns ?x ?y) (dog ?y)) (petOwner ?x))\n"
      + "(=> (and (owns ?x ?y) (bites ?y ?x)) (fears ?x ?y))\n";

  static File dbs, out;
  static OMSAPI oms;
  static NegStringGenerator nsg;
  /**
   * Titles of frames that appeared during translation; costStepOrdersSubgoalsForEachCallMode looks
   * for "EDB Costs" among them.
   */
  static ArrayList shown = new ArrayList();

  @BeforeClass
  public static void loadAndTranslate() throws Exception {
    dbs = Files.createTempDirectory("transdbs").toFile();
    System.setProperty("databasesDirectory", dbs.getPath());
    // Saved here and restored in close, so the global generator is as it was before this class
    // ran.
    nsg = Literal.getNegStringGenerator();
    oms = new OMSAPI();
    File kfl = new File(dbs, "pets.kfl");
    FileWriter w = new FileWriter(kfl);
    w.write(PETS);
    w.close();
    KFLFile kf = new KFLFile(kfl);
    kf.parse(oms);
    // The load must return an empty array.
    assertEquals(0, new KFLLoader(oms).loadFile(kf, true).length);
    out = new File(dbs, "ddb");
    translate(display(new OMSTrans(oms), out), out);
  }

  @AfterClass
  public static void close() throws Exception {
    oms.close();
    Literal.setNegStringGenerator(nsg);
    System.clearProperty("databasesDirectory");
  }

  static TransDisplay display(OMSTrans tr, File out) {
    // The same directory is passed as both output paths.
    TransDisplay disp = new TransDisplay(tr, "test", new String[] {out.getPath(), out.getPath()});
    disp.pack();
    disp.setVisible(true);
    return disp;
  }

  /** Translates through the display's buttons, hiding the review windows. */
  static void translate(TransDisplay disp, File out) throws Exception {
    disp.getTranslateB().doClick();
    File log = new File(out, "trans.log");
    // Up to 600 polls of 500 ms (about five minutes); a poll ends the wait once trans.log contains
    // a line beginning with DONE.
    for (int i = 0; i < 600 && !(log.exists() && new String(Files.readAllBytes(log.toPath())).contains("\nDONE")); i++) {
      Thread.sleep(500);
      Window[] ws = Window.getWindows();
      for (int j = 0; j < ws.length; j++)
        if (ws[j].isVisible() && ws[j] != disp) {
          if (ws[j] instanceof Frame) shown.add(((Frame) ws[j]).getTitle());
          ws[j].setVisible(false);
        }
    }
    disp.getDDBB().doClick();
    disp.dispose();
    String[] lib = { "ddb_builtins.P", "omsrt.P" };
    // Copied from the /kb/ classpath resources into the output directory, replacing any earlier
    // copies.
    for (int i = 0; i < lib.length; i++)
      Files.copy(OMSTransTest.class.getResourceAsStream("/kb/" + lib[i]),
                 new File(out, lib[i]).toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  static String swipl(File dir, String goal) throws Exception {
    // Quiet run that treats .P files as Prolog, consults ddb in dir, runs goal and halts; each
    // stdout line is joined with a space and the result trimmed.
    Process p = new ProcessBuilder("swipl", "-q", "-g",
        "style_check(-discontiguous), assertz(user:prolog_file_type('P',prolog)), consult(ddb), "
        + goal + ", halt").directory(dir).redirectErrorStream(false).start();
    BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
    StringBuffer sb = new StringBuffer();
    for (String l; (l = r.readLine()) != null; ) sb.append(l).append(' ');
    p.waitFor();
    return sb.toString().trim();
  }

  /**
   * Depth-first search of the component tree for a button whose text equals text exactly; null if
   * none is found.
   */
  static AbstractButton button(Container c, String text) {
    Component[] cs = c.getComponents();
    for (int i = 0; i < cs.length; i++) {
      if (cs[i] instanceof AbstractButton && text.equals(((AbstractButton) cs[i]).getText()))
        return (AbstractButton) cs[i];
      if (cs[i] instanceof Container) {
        AbstractButton b = button((Container) cs[i], text);
        if (b != null) return b;
      }
    }
    return null;
  }

  @Test
  public void omsAndRdbTranslationsLoadAndAnswer() throws Exception {
    OMSCST cst = new OMSCST();
    cst.loadFromOMS(oms);
    assertNotNull(cst.getPred("petOwner"));

    String[] files = { "ddb.P", "rules.P", "th.P", "sigs.P", "sigic.P", "deps.P", "kbud.P" };
    for (int i = 0; i < files.length; i++)
      assertTrue(files[i], new File(out, files[i]).exists());
    // time arguments: what the KB says holds from start till now
    assertEquals("[bob,cid] [animal,top] [bob] [animal,dog,top] start-now", swipl(out,
        "findall(Y,ancestor(ann,Y,_,_),A), msort(A,A1), write(A1), write(' '), "
        + "findall(T,supTC(dog,T),S), msort(S,S1), write(S1), write(' '), findall(X,petOwner(X,_,_),P), write(P), write(' '), "
        + "findall(T2,isa(rex,T2,_,_,_),I), msort(I,I1), write(I1), write(' '), parent(ann,bob,_,S0,E0), write(S0-E0)"));

    // RDB: no EDB versions or AIDs, and self-recursive ancestor is dropped
    File rout = new File(dbs, "rdb");
    // The RDB output has petOwner/1 and parent/2 without time arguments, and no ancestor/2.
    translate(display(new RDBTrans(oms), rout), rout);
    assertEquals("[bob] [bob] none", swipl(rout,
        "findall(X,petOwner(X),P), write(P), write(' '), findall(Y,parent(ann,Y),Q), write(Q), write(' '), "
        + "(current_predicate(ancestor/2) -> write(some) ; write(none))"));
  }

  /** a rule term whose body is a conjunction keeps one antecedent per conjunct */
  @Test
  public void ruleTermWithConjunctiveBody() {
    // The form wraps a <= whose body is an and of two literals; the result must have one
    // antecedent for each.
    Rule r = (Rule)new ConvertXSB().toTerm(new Structure("form", new Structure("<=",
        new Structure("petOwner", "ann"), new Structure("and", new Structure("owns", "ann", "rex"),
                                                        new Structure("dog", "rex")))));
    assertEquals("petOwner(ann) :- owns(ann,rex),dog(rex).", r.toPrologString());
  }

  @Test
  public void costStepOrdersSubgoalsForEachCallMode() throws Exception {
    // Depends on the translation in class setup having shown an "EDB Costs" frame.
    assertTrue(shown.toString(), shown.contains("EDB Costs"));
    String rules = new String(Files.readAllBytes(new File(out, "rules.P").toPath()));
    // bound first argument: parent first; free: the recursive call first
    assertTrue(rules, rules.matches("(?s).*ancestor_t\\(_x,_y,SP,EP\\) :- '_kb_rid'\\(\\d+\\),nonvar\\(_x\\),parent\\(_x,_z,.*"));
    assertTrue(rules, rules.matches("(?s).*ancestor_t\\(_x,_y,SP,EP\\) :- '_kb_rid'\\(\\d+\\),var\\(_x\\),ancestor_t\\(_z,_y,.*"));
  }

  @Test
  public void validateRemovesTheRulesOfAnUndefinedSubgoal() throws Exception {
    // Before validation, the setup output still defines fears/4.
    assertEquals("some", swipl(out, "(current_predicate(fears/4) -> write(some) ; write(none))"));
    File vout = new File(dbs, "valid");
    final TransDisplay disp = display(new OMSTrans(oms), vout);
    // Clicked on its own thread so this thread can look for the confirmation dialog (up to 100
    // polls of 200 ms) and press its Yes button.
    Thread t = new Thread() { public void run() { disp.getValidateB().doClick(); } };
    t.start();
    AbstractButton yes = null;
    for (int i = 0; i < 100 && yes == null; i++) {
      Thread.sleep(200);
      Window[] ws = Window.getWindows();
      for (int j = 0; j < ws.length; j++)
        if (ws[j].isVisible() && ws[j] != disp && (yes = button(ws[j], "Yes")) != null) break;
    }
    assertNotNull("no confirm dialog", yes);
    yes.doClick();
    t.join(10000);
    // After validation, fears is gone, while ancestor still answers bob and cid.
    translate(disp, vout);
    assertEquals("none [bob,cid]", swipl(vout,
        "(current_predicate(fears/4) -> write(some) ; write(none)), write(' '), findall(Y,ancestor(ann,Y,_,_),A), msort(A,A1), write(A1)"));
  }
}

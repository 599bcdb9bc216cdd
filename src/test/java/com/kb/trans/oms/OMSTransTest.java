package com.kb.trans.oms;

import com.kb.logic.Literal;
import com.kb.logic.util.NegStringGenerator;
import com.kb.oms.KFLFile;
import com.kb.oms.KFLLoader;
import com.kb.oms.OMSAPI;
import com.kb.trans.gui.TransDisplay;
import com.kb.trans.rdb.RDBTrans;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import static org.junit.Assert.*;

/** OMSTrans and RDBTrans on a small KFL ontology: the translate button
 * runs the Translator on a thread; SWI-Prolog consults what it writes. */
public class OMSTransTest {

  static final String PETS =
      ":Type animal\n:Inst type\n\n:Type dog\n:Inst type\n:sup animal\n\n"
      + ":Type person\n:Inst type\n\n"
      + ":Pred owns\n:Sig person animal\n:Inst extensionalPred\n\n"
      + ":Pred parent\n:Sig person person\n:Inst extensionalPred\n\n"
      + ":Pred ancestor\n:Sig person person\n:Inst intensionalPred\n\n"
      + ":Pred petOwner\n:Sig person\n:Inst intensionalPred\n\n"
      + ":Const rex\n:Const ann\n:Const bob\n:Const cid\n\n"
      + "(dog rex)\n(person ann)\n(person bob)\n(person cid)\n(owns bob rex)\n"
      + "(parent ann bob)\n(parent bob cid)\n"
      + "(=> (parent ?x ?y) (ancestor ?x ?y))\n"
      + "(=> (and (parent ?x ?z) (ancestor ?z ?y)) (ancestor ?x ?y))\n"
      + "(=> (and (owns ?x ?y) (dog ?y)) (petOwner ?x))\n";

  /** Translates through the display's buttons, hiding the review windows. */
  static void translate(OMSTrans tr, File out) throws Exception {
    TransDisplay disp = new TransDisplay(tr, "test", new String[] {out.getPath(), out.getPath()});
    disp.pack();
    disp.setVisible(true);
    disp.getTranslateB().doClick();
    File log = new File(out, "trans.log");
    for (int i = 0; i < 600 && !(log.exists() && new String(Files.readAllBytes(log.toPath())).contains("\nDONE")); i++) {
      Thread.sleep(500);
      Window[] ws = Window.getWindows();
      for (int j = 0; j < ws.length; j++)
        if (ws[j].isVisible() && ws[j] != disp) ws[j].setVisible(false);
    }
    disp.getDDBB().doClick();
    disp.dispose();
    String[] lib = { "ddb_builtins.P", "omsrt.P" };
    for (int i = 0; i < lib.length; i++)
      Files.copy(OMSTransTest.class.getResourceAsStream("/kb/" + lib[i]),
                 new File(out, lib[i]).toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  static String swipl(File dir, String goal) throws Exception {
    Process p = new ProcessBuilder("swipl", "-q", "-g",
        "style_check(-discontiguous), assertz(user:prolog_file_type('P',prolog)), consult(ddb), "
        + goal + ", halt").directory(dir).redirectErrorStream(false).start();
    BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
    StringBuffer sb = new StringBuffer();
    for (String l; (l = r.readLine()) != null; ) sb.append(l).append(' ');
    p.waitFor();
    return sb.toString().trim();
  }

  @Test
  public void omsAndRdbTranslationsLoadAndAnswer() throws Exception {
    File dbs = Files.createTempDirectory("transdbs").toFile();
    System.setProperty("databasesDirectory", dbs.getPath());
    NegStringGenerator nsg = Literal.getNegStringGenerator();
    try {
      OMSAPI oms = new OMSAPI();
      File kfl = new File(dbs, "pets.kfl");
      FileWriter w = new FileWriter(kfl);
      w.write(PETS);
      w.close();
      KFLFile kf = new KFLFile(kfl);
      kf.parse(oms);
      assertEquals(0, new KFLLoader(oms).loadFile(kf, true).length);

      OMSCST cst = new OMSCST();
      cst.loadFromOMS(oms);
      assertNotNull(cst.getPred("petOwner"));

      File out = new File(dbs, "ddb");
      translate(new OMSTrans(oms), out);
      String[] files = { "ddb.P", "rules.P", "th.P", "sigs.P", "sigic.P", "deps.P", "kbud.P" };
      for (int i = 0; i < files.length; i++)
        assertTrue(files[i], new File(out, files[i]).exists());
      // time arguments: what the KB says holds from start till now
      assertEquals("[bob,cid] [animal] [bob] [animal,dog] start-now", swipl(out,
          "findall(Y,ancestor(ann,Y,_,_),A), msort(A,A1), write(A1), write(' '), "
          + "findall(T,supTC(dog,T),S), write(S), write(' '), findall(X,petOwner(X,_,_),P), write(P), write(' '), "
          + "findall(T2,isa(rex,T2,_,_,_),I), msort(I,I1), write(I1), write(' '), parent(ann,bob,_,S0,E0), write(S0-E0)"));

      // RDB: no EDB versions or AIDs, and self-recursive ancestor is dropped
      File rout = new File(dbs, "rdb");
      translate(new RDBTrans(oms), rout);
      assertEquals("[bob] [bob] none", swipl(rout,
          "findall(X,petOwner(X),P), write(P), write(' '), findall(Y,parent(ann,Y),Q), write(Q), write(' '), "
          + "(current_predicate(ancestor/2) -> write(some) ; write(none))"));
      oms.close();
    } finally {
      Literal.setNegStringGenerator(nsg);
      System.clearProperty("databasesDirectory");
    }
  }
}

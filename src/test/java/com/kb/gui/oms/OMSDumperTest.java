package com.kb.gui.oms;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/** needs a display: run under xvfb-run */
public class OMSDumperTest {

  @After public void close() { Screens.cleanup(); }

  static String text(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()));
  }

  /** the main's buttons dump the Prolog's dynamic clauses and the stored facts to the chosen files */
  @Test public void dumpsToChosenFiles() throws Exception {
    // The KB is built and then closed so that main opens it from its folder.
    Screens.kb(Screens.PETS).close();
    OMSDumper.main(new String[0]);
    OMSDumper d = (OMSDumper)Screens.showing(OMSDumper.class);
    File xsb = new File(Screens.dir, "x.P"), db = new File(Screens.dir, "db.P");

    // The chooser answer must be queued before the click that opens the chooser.
    Screens.answerChooser(xsb);
    Screens.click(Screens.button(d, "dump XSB"));
    // The XSB dump declares dynamic predicates; the DB dump holds only the facts.
    assertTrue(text(xsb).contains(":- dynamic dog_EDB/3.\n"));
    assertTrue(text(xsb).contains("dog_EDB(fido, fid("));

    Screens.answerChooser(db);
    Screens.click(Screens.button(d, "dump DB"));
    assertTrue(text(db).contains("dog_EDB(fido, fid("));
    assertTrue(!text(db).contains(":- dynamic"));
  }
}

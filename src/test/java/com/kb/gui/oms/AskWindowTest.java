/*
 * Drives AskWindow on the pets KB prepared by Screens. Queries are typed into the query field and
 * fired as action events, and the answers are read from the response area and table; archive and
 * restore go through menu items, with the file chooser answered before the menu is clicked.
 * Screens.cleanup runs after each test.
 */
package com.kb.gui.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kb.oms.KFLFile;
import com.kb.oms.KFLLoader;
import com.kb.oms.OMSAPI;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;

import org.junit.After;
import org.junit.Test;

/** needs a display: run under xvfb-run */
public class AskWindowTest {

  @After public void close() { Screens.cleanup(); }

  static String ask(AskWindow w, String query) {
    w.queryField.setText(query);
    // The response area is read right after the event is posted, so the answer must already be
    // written when postActionEvent returns.
    w.queryField.postActionEvent();
    return w.respArea.getText();
  }

  /** waits for the "please wait" dialog of an archive or restore to be disposed, and to stay so */
  static void waitDialog(final String title) throws Exception {
    // A one-element array lets the anonymous condition keep the dialog it found between polls.
    final JDialog[] d = new JDialog[1];
    Screens.waitFor(title, new Screens.Cond() { public boolean ok() {
      Window[] ws = Window.getWindows();
      for (int i = 0; i < ws.length; i++)
        if (ws[i] instanceof JDialog && title.equals(((JDialog)ws[i]).getTitle()))
          d[0] = (JDialog)ws[i];
      // The wait ends only after the dialog has been seen and then stops being displayable; before
      // the dialog exists, the wait goes on.
      return d[0] != null && !d[0].isDisplayable(); }});
    // The pause checks that the dialog does not show again after disposal.
    Thread.sleep(500);
    assertFalse(d[0].isShowing());
  }

  /** the main's window answers KIF and Prolog queries as text and as a table */
  @Test public void asksKIFAndProlog() throws Exception {
    // The KB is built and closed before main runs, so that main opens it.
    Screens.kb(Screens.PETS).close();
    AskWindow.main(new String[0]);
    AskWindow w = (AskWindow)Screens.showing(AskWindow.class);

    String text = ask(w, "(owns ann ?a)");
    // Two answers come back in either order.
    assertTrue(text, text.equals("rex\nfido\n") || text.equals("fido\nrex\n"));
    assertEquals("?a", w.respTable.getColumnName(0));
    assertEquals(2, w.respTable.getRowCount());
    assertEquals("No answers found for query \"(dog ann)\".", ask(w, "(dog ann)"));

    // A trailing period makes this a Prolog query; the same text without it is rejected, as the
    // last assertion checks.
    assertEquals("top, fid(0)\nanimal, fid(5)\n", ask(w, "supTC(dog, Y, A)."));
    assertEquals("A", w.respTable.getColumnName(1));
    assertTrue(ask(w, "supTC(dog, Y, A)").startsWith("The query field did not contain an entire query"));
  }

  /** Archive world saves the KB in a .kbar folder; Restore world brings it back */
  @Test public void archivesAndRestores() throws Exception {
    OMSAPI oms = Screens.kb(Screens.PETS);
    AskWindow w = new AskWindow(oms, false);
    w.show();
    File kbar = new File(Screens.dir, "pets.kbar");
    Screens.answerChooser(new File(Screens.dir, "pets"));
    Screens.menu(w, "Archive world");
    waitDialog("Archiving world");
    assertTrue(new File(kbar, "kb.journal").isFile());

    KFLFile more = new KFLFile(Screens.write("more.kfl", ":Const max\n\n(dog max)\n"));
    more.parse(oms);
    new KFLLoader(oms).loadFile(more, true);
    // Loading more.kfl adds max, giving three dogs; restoring the archive made before that brings
    // the count back to two.
    assertEquals(3, ask(w, "(dog ?x)").split("\n").length);

    Screens.answerChooser(kbar);
    Screens.menu(w, "Restore world");
    waitDialog("Restoring world");
    assertEquals(2, ask(w, "(dog ?x)").split("\n").length);
    assertEquals("idb(/(supTC,2))\n", ask(w, "kbprop(supTC/3, K)."));
  }
}

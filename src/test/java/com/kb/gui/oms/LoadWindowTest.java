/*
 * Drives the KFL load window on a real display and checks what it shows after a parse and what it
 * reports after a load. Screens answers file choosers and option panes from background threads,
 * and each thread is started before the click that opens the dialog. Each state change is then
 * awaited by polling. open treats the load action turning enabled as the end of the parse, and
 * waitLoaded treats the open action turning enabled again as the end of a load.
 */
package com.kb.gui.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.kb.oms.OMSAPI;

import java.awt.Cursor;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.HyperlinkEvent;

import org.junit.After;
import org.junit.Test;

/** needs a display: run under xvfb-run */
public class LoadWindowTest {

  /**
   * Disposes every window without ending the program and clears the temporary KB folder setting,
   * so each test starts clean.
   */
  @After public void close() { Screens.cleanup(); }

  static void open(final LoadWindow w, File f) throws Exception {
    // The answer is queued before the click because click waits on the event thread until the menu
    // action returns, and a chooser opened there would hold that up.
    Screens.answerChooser(f);
    Screens.menu(w, "Open KFL file...");
    // Polls every 100 ms for at most 600 tries, about a minute, then fails naming the parse.
    Screens.waitFor("the parse", new Screens.Cond() { public boolean ok() {
      return w.loadKFLAction.isEnabled(); }});
  }

  static void waitLoaded(final LoadWindow w) throws Exception {
    Screens.waitFor("the load", new Screens.Cond() { public boolean ok() {
      return w.openKFLAction.isEnabled(); }});
  }

  /**
   * Joins one column's cells with single spaces, so rows fido and rex give "fido rex", and a table
   * with no rows gives "".
   */
  static String column(JTable t, int col) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < t.getRowCount(); i++)
      sb.append(i == 0 ? "" : " ").append(t.getValueAt(i, col));
    return sb.toString();
  }

  /** the main's window opens a KFL file, shows it and its new symbols, loads it and reports */
  @Test public void openReviewAndLoad() throws Exception {
    Screens.kb(null);
    LoadWindow.main(new String[] { "nodebug" });
    final LoadWindow w = (LoadWindow)Screens.showing(LoadWindow.class);
    open(w, Screens.write("pets.kfl", Screens.PETS));
    assertEquals("pets.kfl", w.fname_ta.getText());
    assertEquals("animal dog person", column(w.rev_p.typeTable, 0));
    assertEquals("owns", column(w.rev_p.predTable, 0));
    // The file declares fido, rex, ann in that order, so the table lists constants by name rather
    // than in file order.
    assertEquals("ann fido rex", column(w.rev_p.constTable, 0));
    JTextArea file = (JTextArea)((JScrollPane)w.tab_p.getComponentAt(w.tab_p.indexOfTab("file")))
        .getViewport().getView();
    // The file tab numbers each line; (owns ann rex) is the 25th line of PETS.
    assertTrue(file.getText(), file.getText().contains("  25:  (owns ann rex)\n"));

    Screens.click(Screens.button(w, "Load into OMS"));
    waitLoaded(w);
    assertTrue(w.rep_ta.getText(), w.rep_ta.getText().endsWith("Committing...\nSuccessful\n<br>"));
    OMSAPI oms = w.getOMSAPI();
    assertNotNull(oms.ask("(owns ann rex)"));
    // fido and rex count as animals through dog's :sup animal; ann does not.
    assertEquals(2, oms.ask("(isa ?x animal)").numAnswers());

    open(w, Screens.write("ic.kfl", ":Const bob\n\n(=> (owns ?p ?a) (person ?p))\n"
                          + ":IC \"owners must be persons\"\n\n(owns bob fido)\n"));
    Screens.click(Screens.button(w, "Load into OMS"));
    waitLoaded(w);
    String rep = w.rep_ta.getText();
    assertTrue(rep, rep.contains("Integrity Constraint Violations:<br>"));
    assertTrue(rep, rep.contains(">(formula)</a>:owners must be persons<br>"));
    // The link target lies between "<a href=" (8 characters) and ">(formula)".
    String fid = rep.substring(rep.indexOf("<a href=") + 8, rep.indexOf(">(formula)"));
    w.rep_ta.fireHyperlinkUpdate(new HyperlinkEvent(w.rep_ta, HyperlinkEvent.EventType.ACTIVATED, null, fid));
    Browser b = (Browser)Screens.showing(Browser.class);
    assertEquals("(=> (owns ?p ?a) (person ?p))", b.infoPane.formulaView.inputArea.getText());

    // a file that does not parse cannot be loaded
    open(w, Screens.write("pets.kfl", Screens.PETS));
    // The good file is opened first so that the load action starts enabled; the unclosed form must
    // then turn it off.
    Screens.answerChooser(Screens.write("bad.kfl", "(owns ann\n"));
    Screens.menu(w, "Open KFL file...");
    Screens.waitFor("the error", new Screens.Cond() { public boolean ok() {
      return w.msg_ta.getText().endsWith("Error\n") && w.getCursor().getType() == Cursor.DEFAULT_CURSOR; }});
    assertFalse(w.loadKFLAction.isEnabled());
  }

  /** a load is cancelled by its button; closing the window while it runs asks first */
  @Test public void cancelLoad() throws Exception {
    OMSAPI oms = Screens.kb(Screens.PETS);
    StringBuffer sb = new StringBuffer(":Type cat\n:Inst type\n:sup animal\n\n");
    // 1500 constants make the load run long enough to be caught while it is still going.
    for (int i = 0; i < 1500; i++)
      sb.append(":Const cat" + i + "\n(cat cat" + i + ")\n");
    final LoadWindow w = new LoadWindow(oms, false);
    w.show();
    open(w, Screens.write("cats.kfl", sb.toString()));

    Screens.click(Screens.button(w, "Load into OMS"));
    Screens.waitFor("the load to start", new Screens.Cond() { public boolean ok() {
      return w.isLoading(); }});
    // Each refusal is queued before the event that asks for it: one for closing the window and one
    // for the Close item.
    Screens.answerOption(JOptionPane.NO_OPTION);
    Screens.onEDT(new Runnable() { public void run() {
      w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)); }});
    Screens.answerOption(JOptionPane.NO_OPTION);
    Screens.menu(w, "Close");
    assertTrue(w.isShowing());
    assertTrue(w.isLoading());

    Screens.click(Screens.button(w, "Cancel load"));
    waitLoaded(w);
    assertTrue(w.msg_ta.getText(), w.msg_ta.getText().endsWith("Cancelling...\ncancelled\n"));
    // No cat was kept after the cancel, and the only animals are still fido and rex.
    assertNull(oms.ask("(isa cat1 ?t)"));
    assertEquals(2, oms.ask("(isa ?x animal)").numAnswers());

    // With no load running, Close shuts the window without asking.
    Screens.menu(w, "Close");
    Screens.waitFor("the window to go", new Screens.Cond() { public boolean ok() {
      return !w.isDisplayable(); }});
  }
}

/*
 * Opens the translator from LoadWindow's Generate DB menu on the browser tests' KB and points the
 * first two settings fields at one output folder. It then runs the translation, dismisses the EDB
 * Costs frame whenever it appears, and checks the generated rule and type files.
 */
package com.kb.gui.oms;

import static org.junit.Assert.assertTrue;

import com.kb.trans.gui.SettingsFrame;
import com.kb.trans.gui.TransDisplay;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/** needs a display: run under xvfb-run */
public class DBGenActionTest {

  @After public void close() { Screens.cleanup(); }

  static String text(File f) throws Exception {
    // A missing file reads as empty, so polling can start before the log exists.
    return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
  }

  /** Generate DB opens the translator on the window's KB; it writes the deductive DB's files */
  @Test public void generatesTheDDB() throws Exception {
    LoadWindow w = new LoadWindow(Screens.kb(BrowserTest.KFL), false);
    Screens.menu(w, "Generate DB...");
    TransDisplay disp = (TransDisplay)Screens.showing(TransDisplay.class);

    final File out = new File(Screens.dir, "ddb");
    Screens.click(Screens.button(disp, "settings"));
    SettingsFrame set = (SettingsFrame)Screens.showing(SettingsFrame.class);
    ((JTextField)Screens.find(set, JTextField.class, 0)).setText(out.getPath());
    ((JTextField)Screens.find(set, JTextField.class, 1)).setText(out.getPath());
    Screens.click(Screens.button(set, "   OK   "));

    Screens.click(Screens.button(disp, "translate"));
    Screens.waitFor("the translation", new Screens.Cond() { public boolean ok() throws Exception {
      Window costs = Screens.showing(JFrame.class);
      if (costs != null && "EDB Costs".equals(((JFrame)costs).getTitle()))
        Screens.click(Screens.button(costs, "done"));   // the cost step's review
      // Translation counts as finished once trans.log has a line starting with DONE.
      return text(new File(out, "trans.log")).contains("\nDONE"); }});
    Screens.click(Screens.button(disp, "DDB"));
    String rules = text(new File(out, "rules.P"));
    // (?s) lets .* span lines; a line must start with a pet(_x, head and have a dog(_x, body after
    // :-.
    assertTrue(rules, rules.matches("(?s).*\npet\\(_x,[^\n]*:-[^\n]*dog\\(_x,.*"));   // (=> (dog ?x) (pet ?x))
    assertTrue(text(new File(out, "th.P")).contains("animal"));
  }
}

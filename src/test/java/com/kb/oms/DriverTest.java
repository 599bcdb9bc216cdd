/*
 * Starts the OMS driver window on a pets KB and types KIF into its text area. Clicking query or
 * match prints to standard output, which is captured and compared as one transcript.
 */
package com.kb.oms;

import static org.junit.Assert.assertEquals;

import com.kb.gui.oms.Screens;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Test;

/** needs a display: run under xvfb-run */
public class DriverTest {

  @After public void close() { Screens.cleanup(); }

  /** the window's query button prints the answers of the typed KIF query, match the symbols of a pattern */
  @Test public void queriesAndMatches() throws Exception {
    // The pets KB is set up and closed before Driver.main opens its own connection.
    Screens.kb(Screens.PETS).close();
    Driver.main(new String[0]);
    JFrame f = (JFrame)Screens.showing(JFrame.class);
    JTextArea ta = (JTextArea)Screens.find(f, JTextArea.class, 0);
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Output is redirected with autoflush, so each click's lines reach the buffer.
    System.setOut(new PrintStream(buf, true));
    try {
      ta.setText("(owns ann fido)");
      Screens.click(Screens.button(f, "query"));
      ta.setText("(dog ann)");
      Screens.click(Screens.button(f, "query"));
      ta.setText("p?rs*");
      Screens.click(Screens.button(f, "match"));
    } finally {
      System.setOut(out);
      Driver.oms.close();
    }
    // The ground fact succeeds and (dog ann) fails. The pattern p?rs* is expected to match only
    // person.
    assertEquals("query succeeded, no vars\nquery failed, no sats\nmatches: \n[person]\n", buf.toString());
  }
}

/*
 * Types KFL into the reader window's first text area, clicks read, and checks the second area.
 * Each entry comes out as one Prolog-style term, with variables as ivar, strings as qstr and a
 * three-part and nested into binary ands; a syntax error shows only its message.
 */
package com.kb.gui.oms;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Test;

/** needs a display: run under xvfb-run */
public class ReaderGUITest {

  @After public void close() { Screens.cleanup(); }

  /** read shows each typed KFL entry parsed, and/or made binary; a syntax error is shown instead */
  @Test public void readsTypedKFL() throws Exception {
    ReaderGUI.main(new String[0]);
    ReaderGUI g = (ReaderGUI)Screens.showing(ReaderGUI.class);
    JTextArea in = (JTextArea)Screens.find(g, JTextArea.class, 0);
    JTextArea out = (JTextArea)Screens.find(g, JTextArea.class, 1);

    in.setText(":Type dog\n(dog fido)\n(and (dog ?x) (owns ?p ?x) (person ?p))\n(rem \"a b\" #t 42)\n");
    Screens.click(Screens.button(g, "read"));
    assertEquals("':Type'(dog)\ndog(fido)\n"
                 + "and(dog(ivar('?x')),and(owns(ivar('?p'),ivar('?x')),person(ivar('?p'))))\n"
                 + "rem(qstr('a b'),true,42)\n", out.getText());

    // The second entry lacks its closing parenthesis, so the output holds only the error and not
    // the first entry's term.
    in.setText("(dog fido)\n(owns ann");
    Screens.click(Screens.button(g, "read"));
    assertEquals("com.kb.oms.SyntaxError: File ends unexpectedly", out.getText());

    Screens.click(Screens.button(g, "clear"));
    assertEquals("", in.getText() + out.getText());
  }
}

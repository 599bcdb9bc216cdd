/*
 * Expects script Driver, run with no arguments, to print only the p/2 table directive.
 */
package com.kb.trans.script;

import com.kb.Printed;

import org.junit.Test;
import static org.junit.Assert.*;

public class DriverTest {

  @Test
  public void printsTheTableDirective() {
    String out = Printed.of(Driver.class, new String[0]);
    assertEquals(":- table(p/2).", out.trim());
  }
}

package com.kb.trans.script;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import static org.junit.Assert.*;

public class DriverTest {

  @Test
  public void printsTheTableDirective() {
    PrintStream old = System.out;
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bo, true));
    try {
      Driver.main(new String[0]);
    } finally {
      System.setOut(old);
    }
    assertEquals(":- table(p/2).", bo.toString().trim());
  }
}

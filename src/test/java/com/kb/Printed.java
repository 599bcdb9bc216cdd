package com.kb;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

/** What some code printed on System.out. */
public class Printed {

  /** Runs r with System.out caught; returns what it printed. */
  public static String of(Runnable r) {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      r.run();
    } finally {
      // Restored even if r throws, so later tests print to the real console again.
      System.setOut(old);
    }
    return out.toString();
  }

  /** Runs main.main(args) (the class may be package-private); returns what it printed. */
  public static String of(final Class main, final String[] args) {
    return of(new Runnable() {
      public void run() {
        try {
          Method m = main.getMethod("main", new Class[] { String[].class });
          // Without this, a public main in a package-private class cannot be invoked by
          // reflection.
          m.setAccessible(true);
          m.invoke(null, new Object[] { args });
        } catch (Exception e) {
          // Reflection errors, and anything main throws, reach the caller unchecked with the cause
          // kept.
          throw new RuntimeException(e);
        }
      }
    });
  }
}

/*
 * Prints every fact in the log named by the one argument as a Prolog clause. The log is replayed
 * into a MicroDB, each fact is printed with a closing period, and XSB command facts are prefixed
 * with ":-" as directives.
 */
package com.kb.server.sm;

import java.util.Enumeration;

/** Dumps the facts in a log file.
  */
public class MakeProlog {
  public static void main (String[] args) {
    if (args.length != 1) {
      System.err.println("Format: DumpLog file");
    } else {
      dumpLog (args[0]);
    }
  }
  
  public static void dumpLog (String file) {
    try {
      MicroDB e = new MicroDB ();
      new LogStorageManager (e, file);
      for (Enumeration f = e.facts(); f.hasMoreElements(); ) {
    Object fact = f.nextElement();	
    if (XsbEngine.isXSBCommand (fact))
      System.out.println (":-"+fact+".");
    else
      System.out.println (fact+".");
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }
}

package com.kb.server.sm;

import java.util.Enumeration;

/** Dumps the facts in a Sleepycat store.
  */
public class MakePrologSC {
  public static void main (String[] args) {
    if (args.length != 1) {
      System.err.println("Format: MakePrologSC file");
    } else {
      dumpLog (args[0]);
    }
  }
  
  public static void dumpLog (String file) {
    try {
      VectorEngine e = new VectorEngine ();
      new SleepycatStorageManager (e, file);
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

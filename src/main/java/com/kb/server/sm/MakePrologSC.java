/*
 * Prints the facts of a Sleepycat store as Prolog clauses. It starts XSB at the configured home
 * and loads kbload from home/kb. It then opens the store through SleepycatStorageManager and
 * queries kb_fact(F) for every stored fact. The results are copied into a VectorEngine and printed
 * the same way as MakeProlog does, with directives prefixed by ":-".
 */
package com.kb.server.sm;

import com.kb.kbddutil.FileNamer;
import com.kb.kbddutil.KBProperties;
import com.kb.server.XsbConnection;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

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
      // The store is read by Prolog (kbload); its facts are then copied into e
      String home = FileNamer.name(KBProperties.get("com.kb.xsb.home"));
      XsbConnection xsb = new XsbConnection(home);
      // asserta places home/kb first among the library directories.
      xsb.command("asserta", xsb.struct("library_directory", home + "/kb"));
      xsb.command("reconsult", "kbload");
      new SleepycatStorageManager (xsb, file);
      Object[] stored = xsb.query(new Structure("kb_fact", new Variable("F")));
      for (int i = 0; i < stored.length; i++)
        e.insert(stored[i]);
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

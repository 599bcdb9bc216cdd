/*
 * Loads Prolog-syntax facts from each file named on the command line into the default database
 * over one shared connection. Every term read is inserted, and each file ends with its own commit.
 * Any exception, including a missing file, is printed and stops the remaining files.
 */
package com.kb.apps;

import com.kb.client.Connection;
import com.kb.client.Violation;
import com.kb.client_server.Isolation;
import com.kb.kbddutil.PrologReader;

import java.io.FileReader;
import java.io.Reader;

public class BulkLoad {
  static Connection c;

  public static void main (String[] args) {
    try {
      c = new Connection();
      for (int i = 0; i < args.length; i++)
        load(new FileReader(args[i]));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void load (Reader reader) throws Exception {
    PrologReader r = new PrologReader(reader);

    while (true) {
      Object cmd = r.command();
      if (cmd == null) {
        // End of input: this commit covers every insert from the file, and its violations are
        // listed.
        Violation[] violations = c.commit();
        System.out.println(violations.length + " violations");
        for (int i = 0; i < violations.length; i++)
          System.out.println(" " + violations[i]);
        return;
      }
      insert(cmd);
      System.out.println("loaded: " + cmd);
    }
  }

  public static void insert (Object cmd) throws Exception {
    c.getLowLevelInterface().insert(cmd, false, Isolation.READ_UNCOMMITTED);
  }

}

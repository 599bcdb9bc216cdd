/*
 * Drives the CmdLine shell by feeding typed lines on System.in and capturing what it prints. Only
 * answers, bracketed messages, errors and the closing line are kept. Two sessions on the same
 * temporary databases folder check that committed facts survive a restart while rolled-back ones
 * do not.
 */
package com.kb.apps;

import com.kb.Printed;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;
import static org.junit.Assert.*;

public class CmdLineTest {

  /** Runs CmdLine on the typed lines; returns its answers and messages. */
  static Vector session(String typed) throws Exception {
    InputStream oldIn = System.in;
    System.setIn(new ByteArrayInputStream(typed.getBytes("UTF-8")));
    String out;
    try {
      out = Printed.of(CmdLine.class, new String[0]);
    } finally {
      System.setIn(oldIn);
    }
    Vector lines = new Vector();
    String[] all = out.split("\\r?\\n");
    for (int i = 0; i < all.length; i++) {
      // Strips the "| ?- " prompt and a leading number so the filter below sees bare lines like "X
      // = a".
      String l = all[i].replace("| ?- ", "").replaceFirst("^\\d+: ", "");
      if (l.matches("\\w+ = .*|\\[.*\\]|No\\.|Yes\\.|.*Unknown token.*|Calling close\\.\\.\\."))
        lines.addElement(l);
    }
    return lines;
  }

  @Test
  public void typedSessionAndRestart() throws Exception {
    File dbs = Files.createTempDirectory("kbdbs").toFile();
    System.setProperty("databasesDirectory", dbs.getPath());
    try {
      // p(a b) is rejected with Unknown token, p(c) answers No. because its insert was rolled
      // back, and the insert after halt is never read.
      Vector first = session("insert(p(a)).\ninsert(p(b), q(a, 1)).\np(X).\nq(a, N).\n"
          + "begin.\ninsert(p(c)).\nrollback.\np(X).\n"
          + "begin.\ninsert(p(d)).\ncommit.\ndelete(p(a)).\np(X).\n"
          + "p(a b).\np(c).\nhalt.\ninsert(p(e)).\n");
      assertEquals("[X = a, X = b, N = 1, [Beginning transaction], [Rolled back], X = a, X = b, "
          + "[Beginning transaction], [Committed], X = b, X = d, Unknown token: b, "
          + "No., Calling close...]", first.toString());

      Vector second = session("p(X).\nq(a, N).\nq(b, 2).\nhalt.\n");
      // Only b and d remain after the restart, q(a, 1) is still there, and q(b, 2) has no answer.
      assertEquals("[X = b, X = d, N = 1, No., Calling close...]", second.toString());
    } finally {
      System.clearProperty("databasesDirectory");
    }
  }
}

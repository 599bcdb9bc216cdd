/*
 * Runs the command-line tools Trie, MakeProlog and MakePrologSC on files they read and checks what
 * they print. dump runs a main through Printed.of and keeps the printed lines that end with a
 * period. It sorts them, so the order in which a tool visits facts does not matter.
 */
package com.kb.server.sm;

import com.kb.Printed;
import com.kb.client_server.Isolation;
import com.kb.kbddutil.Database;
import com.kb.server.Server;
import com.kb.xsb.List;
import com.kb.xsb.Structure;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import static org.junit.Assert.*;

public class ToolsTest {

  /** The printed lines that end with a period, sorted. */
  static String dump(Runnable main) throws Exception {
    String[] lines = Printed.of(main).split("\\r?\\n");
    Vector kept = new Vector();
    for (int i = 0; i < lines.length; i++)
      if (lines[i].endsWith("."))
        kept.addElement(lines[i]);
    Object[] a = kept.toArray();
    Arrays.sort(a);
    return Arrays.asList(a).toString();
  }

  @Test
  public void trieTakesTypedInsertsAndDeletesThenDumps() throws Exception {
    final File f = File.createTempFile("trie", ".P");
    FileOutputStream out = new FileOutputStream(f);
    // Each line is one insert or delete goal; q([1,2],X) is removed by a delete that names its
    // variable Y, and r(Z,Z) keeps its shared variable.
    out.write(("insert(p(a, b)).\ninsert(p(a, c)).\ninsert(q([1, 2], X)).\n"
        + "delete(p(a, b)).\ndelete(q([1, 2], Y)).\ninsert(r(Z, Z)).\n").getBytes());
    out.close();
    // The output is split at the | ?- prompts, and the last piece holds the final dump.
    String[] dumps = Printed.of(new Runnable() {
      public void run() { Trie.main(new String[] { f.getPath() }); }
    }).split("\\| \\?- ");
    assertEquals("[p(a,c), r(Z,Z)]",
        Arrays.asList(dumps[dumps.length - 1].trim().split("\\r?\\n")).toString());
  }

  @Test
  public void makePrologDumpsTheCommittedFactsOfALog() throws Exception {
    final File log = new File(Files.createTempDirectory("kblog").toFile(), "kb.log");
    LogStorageManager sm = new LogStorageManager(new MicroDB(), log.getPath());
    SMTransaction t = sm.beginTransaction(null);
    sm.insert(new Structure("p", "a"), t);
    sm.insert(new Structure("q", new List("x", new List("y", null))), t);
    // The dynamic declaration is expected in the dump as a :- directive, not a fact.
    sm.insert(new Structure("dynamic", new Structure("/", "s", new Integer(1))), t);
    sm.commit(t);
    t = sm.beginTransaction(null);
    sm.insert(new Structure("p", "gone"), t);
    // Neither the rolled-back p(gone) nor the deleted p(a) may appear in the dump.
    sm.rollback(t);
    t = sm.beginTransaction(null);
    sm.delete(new Structure("p", "a"), t);
    sm.insert(new Structure("p", "c"), t);
    sm.commit(t);
    // A symbols file is expected beside the log.
    assertTrue(new File(log.getParent(), "symbols").exists());

    assertEquals("[:-dynamic(/(s,1))., p(c)., q([x,y]).]", dump(new Runnable() {
      public void run() { MakeProlog.main(new String[] { log.getPath() }); }
    }));
  }

  @Test
  public void makePrologSCDumpsAStore() throws Exception {
    File dbs = Files.createTempDirectory("kbdbs").toFile();
    // databasesDirectory is set just while the Server is built.
    System.setProperty("databasesDirectory", dbs.getPath());
    Server s = new Server(new Database("kb0"));
    System.clearProperty("databasesDirectory");
    Isolation iso = Isolation.SERIALIZABLE;
    // Each change uses its own connection; after stop the kb0 store holds only p(b,2), which
    // MakePrologSC reads.
    s.insert(s.connect(), new Structure("p", "a", new Integer(1)), true, iso);
    s.insert(s.connect(), new Structure("p", "b", new Integer(2)), true, iso);
    s.delete(s.connect(), new Structure("p", "a", new Integer(1)), true, iso);
    s.stop();
    final String store = new File(dbs, "kb0").getPath();
    assertEquals("[p(b,2).]", dump(new Runnable() {
      public void run() { MakePrologSC.main(new String[] { store }); }
    }));
  }
}

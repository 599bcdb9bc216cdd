/*
 * Tests the transaction log and the log-backed storage manager. Nested transactions pass their
 * operations to the parent on commit and drop them on rollback, and a log file is replayed into a
 * fresh MicroDB. T exists so SMTransaction can be built directly. ops lists a transaction's log
 * entry as +x for inserts and -x for deletes, and facts sorts a database's facts so storage order
 * does not matter.
 */
package com.kb.server.sm;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;
import static org.junit.Assert.*;

public class LogTest {

  static class T extends SMTransaction {
    T() throws StorageManagerFault { }
  }

  static String ops(Log log, SMTransaction t) throws Exception {
    LogEntry e = (LogEntry) log.get(t);
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < e.length(); i++)
      sb.append(e.elementAt(i) instanceof Insert ? "+" : "-").append(e.elementAt(i).get());
    return sb.toString();
  }

  @Test
  public void aChildsOperationsGoToItsParentOnCommitAndAwayOnRollback() throws Exception {
    Log log = new Log();
    T parent = new T(), child = new T(), dropped = new T(), empty = new T();
    log.begin(empty, null);
    assertEquals("", ops(log, empty));
    log.begin(parent, null);
    log.put(parent, new Insert("a"));
    log.begin(child, parent);
    log.begin(dropped, parent);
    assertFalse(log.isTopLevel(child));
    log.put(child, new Delete("b"));
    log.put(dropped, new Insert("c"));
    // Committing child appends -b to parent's entry after +a; rolling back dropped discards +c,
    // which gives +a-b.
    log.commit(child);
    log.rollback(dropped);
    assertEquals("+a-b", ops(log, parent));
    try {
      // Commit ends child, so a later put on it is refused.
      log.put(child, new Insert("d"));
      fail("put after commit");
    } catch (UnbegunTransactionFault expected) {
    }
  }

  static String facts(MicroDB db) {
    Vector v = new Vector();
    for (Enumeration e = db.facts(); e.hasMoreElements(); )
      v.addElement(e.nextElement().toString());
    Collections.sort(v);
    return v.toString();
  }

  @Test
  public void nestedTransactionsRollBackAndReplayFromTheLogFile() throws Exception {
    String file = new File(Files.createTempDirectory("kblog").toFile(), "log").getPath();
    MicroDB db = new MicroDB();
    LogStorageManager sm = new LogStorageManager(db, file);
    SMTransaction t1 = sm.beginTransaction(null);
    sm.insert("a", t1);
    SMTransaction t2 = sm.beginTransaction(t1);
    sm.insert("b", t2);
    sm.commit(t2);
    // Rolling back t1 also undoes b, which t2 had committed only into t1.
    sm.rollback(t1);
    assertEquals("[]", facts(db));

    SMTransaction t3 = sm.beginTransaction(null);
    sm.insert("c", t3);
    SMTransaction t4 = sm.beginTransaction(t3);
    sm.insert("d", t4);
    sm.commit(t4);
    sm.commit(t3);
    SMTransaction open = sm.beginTransaction(null);
    // open is never committed, so e must not appear after the replay.
    sm.insert("e", open);

    MicroDB replayed = new MicroDB();
    // The constructor alone replays the file into the MicroDB it is given.
    new LogStorageManager(replayed, file);
    assertEquals("[c, d]", facts(replayed));

    // a transaction begun after the replay takes an id that the log has not used
    LogStorageManager again = new LogStorageManager(new MicroDB(), file);
    assertFalse(again.beginTransaction(null).equals(open));
  }
}

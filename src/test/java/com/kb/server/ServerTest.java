/*
 * Runs a Server on a fresh temporary databases directory and checks insert, delete, rollback,
 * commit, archive and restore through query results. It then starts a second Server on the same
 * directory to see what was kept. server sets the databasesDirectory property only while the
 * Server is built, and ps joins the answers to p(X) into a space-separated string.
 */
package com.kb.server;

import com.kb.client_server.Answers;
import com.kb.client_server.ConnectionID;
import com.kb.client_server.Isolation;
import com.kb.kbddutil.Database;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import static org.junit.Assert.*;

public class ServerTest {
  static final Isolation ISO = Isolation.SERIALIZABLE;

  static Server server(File dbs) throws Exception {
    System.setProperty("databasesDirectory", dbs.getPath());
    try {
      return new Server(new Database("kb0"));
    } finally {
      // Clearing in finally removes the property even when the constructor throws.
      System.clearProperty("databasesDirectory");
    }
  }

  /** The X of p(X), in order. */
  static String ps(Server s, ConnectionID cid) throws Exception {
    Variable x = new Variable("X");
    // Each answer row holds one binding per variable in the array, so column 0 is X.
    Answers a = s.query(cid, new Structure("p", x), new Variable[] { x }, -1, true, ISO);
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < a.numAnswers(); i++)
      sb.append(a.answer(i, 0)).append(' ');
    return sb.toString();
  }

  @Test
  public void rollbackUndoesInsertsAndDeletesCommitKeepsThem() throws Exception {
    File dbs = Files.createTempDirectory("kbdbs").toFile();
    Server s = server(dbs);
    ConnectionID cid = s.connect();
    // The expected results treat this true-flagged insert as settled before rollback: only the
    // later false-flagged changes are undone.
    s.insert(cid, new Structure("p", "a"), true, ISO);
    s.insert(cid, new Structure("p", "b"), false, ISO);
    s.delete(cid, new Structure("p", "a"), false, ISO);
    assertEquals("b ", ps(s, cid));
    s.rollback(cid);
    assertEquals("a ", ps(s, cid));

    s.insert(cid, new Structure("p", "c"), false, ISO);
    // Deleting p(Y) with an unbound variable removes every p fact, p(a) and p(c) alike, so only
    // p(-5) remains after commit.
    s.delete(cid, new Structure("p", new Variable("Y")), false, ISO);
    s.insert(cid, new Structure("p", new Integer(-5)), false, ISO);
    s.commit(cid);
    assertEquals("-5 ", ps(s, cid));
    // a read at repeatable read keeps its shared lock until the transaction ends
    Variable x = new Variable("X");
    s.query(cid, new Structure("p", x), new Variable[] { x }, -1, false, Isolation.REPEATABLE_READ);
    assertEquals(LockMode.S, s.lm.locks()[0].mode());
    s.close(cid);
    s.stop();

    // A new Server over the same directory sees the committed state.
    Server again = server(dbs);
    assertEquals("-5 ", ps(again, again.connect()));
    again.stop();
  }

  @Test
  public void restoreBringsBackTheArchivedStore() throws Exception {
    File dbs = Files.createTempDirectory("kbdbs").toFile();
    File backup = new File(dbs, "backup");
    Server s = server(dbs);
    ConnectionID cid = s.connect();
    s.insert(cid, new Structure("p", "a"), true, ISO);
    // The archive is taken while only p(a) exists; the restore brings p(a) back, and the restart
    // shows the restored store is the one kept.
    s.archive(backup.getPath());
    s.delete(cid, new Structure("p", "a"), true, ISO);
    s.insert(cid, new Structure("p", "b"), true, ISO);
    assertEquals("b ", ps(s, cid));
    s.restore(backup.getPath());
    assertEquals("a ", ps(s, cid));
    s.stop();

    Server again = server(dbs);
    assertEquals("a ", ps(again, again.connect()));
    again.stop();
  }
}

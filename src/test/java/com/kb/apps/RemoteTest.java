/*
 * Runs a knowledge-base server inside the test JVM and checks it over TCP. The tests cover
 * command-line sessions, bulk loading, the object API, remote admin, stop and restart, and a bad
 * connection header. start picks a free port, writes a master.kb and an optional bootstrap.P for
 * database kb0, runs RemoteKBServer.main on a thread and polls until the port accepts. It then
 * sets the host and port system properties, which the clients in the tests are created under. The
 * server from startServer is shared by every test and stopped in stopServer. The restart test
 * starts its own server on a new port and puts the shared port back into both the field and the
 * property at its end.
 */
package com.kb.apps;

import com.kb.Printed;
import com.kb.admin.RemoteAdmin;
import com.kb.admin.Stop;
import com.kb.client.Connection;
import com.kb.client_server.QueryFailed;
import com.kb.kbddutil.Database;
import com.kb.server.LockInfo;
import com.kb.server.RemoteKBServer;
import com.kb.testapi.api.TestAPI;
import com.kb.testapi.person;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.*;

/** RemoteKBServer in this process on a free port; the clients reach it over loopback. */
public class RemoteTest {
  /**
   * Port of the most recently started server; start overwrites it, so a test that starts another
   * server must save and restore it.
   */
  static int port;

  /** Starts RemoteKBServer.main on dbs/kb0 (its master.kb gives a free port); returns its thread. */
  static Thread start(File dbs, String bootstrap) throws Exception {
    // Binding port 0 makes the OS pick an unused port; the socket is closed straight away so the
    // server can bind that number itself.
    ServerSocket free = new ServerSocket(0);
    port = free.getLocalPort();
    free.close();
    File kb0 = new File(dbs, "kb0");
    kb0.mkdirs();
    // The master.kb names the storage manager and the port the server listens on.
    write(new File(kb0, "master.kb"), "storageManagerType=sleepycat\nport=" + port + "\n");
    if (bootstrap != null) {
      write(new File(kb0, "bootstrap.P"), bootstrap);
      // kb.bootstrap is set only when a bootstrap file is written, and cleared again once the
      // server answers.
      System.setProperty("kb.bootstrap", "true");
    }
    System.clearProperty("host");
    System.setProperty("databasesDirectory", dbs.getPath());
    Thread t = new Thread() {
      public void run() { RemoteKBServer.main(new String[] { "kb0" }); }
    };
    t.start();
    // Tries to connect every 100 ms; the assertion fails after 300 failed tries (about 30
    // seconds), or earlier if the server thread has already ended.
    for (int i = 0; ; i++) {
      try {
        new Socket("localhost", port).close();
        break;
      } catch (Exception e) {
        assertTrue("server did not start", i < 300 && t.isAlive());
        Thread.sleep(100);
      }
    }
    // Cleared once the server is listening, so a later start does not inherit them; host and port
    // now point the clients at this server.
    System.clearProperty("databasesDirectory");
    System.clearProperty("kb.bootstrap");
    System.setProperty("host", "localhost");
    System.setProperty("port", "" + port);
    return t;
  }

  /**
   * Writes text as UTF-8, replacing whatever the file held.
   */
  static void write(File f, String text) throws Exception {
    FileOutputStream out = new FileOutputStream(f);
    out.write(text.getBytes("UTF-8"));
    out.close();
  }

  /** BulkLoad's own lines among the server's. */
  static String bulkLoadLines(String out) {
    // matches() must cover the whole line, so this keeps "loaded: ..." lines, "N violations" lines
    // and lines starting with a space (violation details); Vector.toString gives the "[a, b]" form
    // the assertion compares.
    Vector lines = new Vector();
    String[] all = out.split("\\r?\\n");
    for (int i = 0; i < all.length; i++)
      if (all[i].matches("loaded: .*|\\d+ violations| .*"))
        lines.addElement(all[i]);
    return lines.toString();
  }

  /**
   * The bootstrap's oms_exec_ics yields one violation per bad(X) a transaction inserts;
   * bulkLoadCommitsEachFileAndPrintsItsViolations relies on it.
   */
  @BeforeClass
  public static void startServer() throws Exception {
    // Violations: facts bad(X) that a transaction inserts
    start(Files.createTempDirectory("kbdbs").toFile(),
          ":- dynamic bad/1.\n"
          + "oms_exec_ics(T, Vs) :- findall(violation(bad, no_bad, [bad(X)], 'no bad facts'),"
          + " kb_todo(T, insert(bad(X))), Vs).\n");
  }

  @AfterClass
  public static void stopServer() throws Exception {
    new RemoteAdmin(new Database()).stop();
    System.clearProperty("host");
    System.clearProperty("port");
  }

  /** a stop request that reaches the server from another address than its loopback is refused */
  @Test
  public void stopFromAnotherAddressIsRefused() throws Exception {
    // Keeps the last non-loopback IPv4 address found; if there is none, Assume skips the test
    // rather than failing it.
    String addr = null;
    for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements(); )
      for (Enumeration a = ((NetworkInterface)e.nextElement()).getInetAddresses(); a.hasMoreElements(); ) {
        InetAddress ia = (InetAddress)a.nextElement();
        if (ia instanceof Inet4Address && !ia.isLoopbackAddress())
          addr = ia.getHostAddress();
      }
    Assume.assumeNotNull(addr);
    // With this host the connection arrives from a non-loopback address, so the stop must fail
    // with QueryFailed; finally restores localhost for the later tests.
    System.setProperty("host", addr);
    try {
      new RemoteAdmin(new Database()).stop();
      fail("stopped from " + addr);
    } catch (QueryFailed e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Stop refused"));
    } finally {
      System.setProperty("host", "localhost");
    }
  }

  @Test
  public void cmdLineOverTheWire() throws Exception {
    // After delete(r(b)), r(X) gives a and c. The rolled-back insert of r(d) leaves nothing, and
    // the committed delete of r(a) with the insert of r(e) leaves c and e.
    Vector lines = CmdLineTest.session("insert(r(a), r(b), r(c)).\ndelete(r(b)).\nr(X).\n"
        + "begin.\ninsert(r(d)).\nrollback.\nbegin.\ndelete(r(a)).\ninsert(r(e)).\ncommit.\n"
        + "r(X).\nhalt.\n");
    assertEquals("[X = a, X = c, [Beginning transaction], [Rolled back], "
        + "[Beginning transaction], [Committed], X = c, X = e, Calling close...]", lines.toString());
  }

  @Test
  public void bulkLoadCommitsEachFileAndPrintsItsViolations() throws Exception {
    // Each file is loaded and committed on its own: f1 reports 0 violations, f2's bad(d) reports 1
    // with a detail line, and the session afterwards still sees s(c) from f2.
    final File f1 = File.createTempFile("load", ".P"), f2 = File.createTempFile("load", ".P");
    write(f1, "s(a).\ns(b).\n");
    write(f2, "s(c).\nbad(d).\n");
    String out = Printed.of(new Runnable() {
      public void run() { BulkLoad.main(new String[] { f1.getPath(), f2.getPath() }); }
    });
    assertEquals("[loaded: s(a), loaded: s(b), 0 violations, loaded: s(c), loaded: bad(d), "
        + "1 violations,  bad no_bad: no bad facts - [bad(d)]]", bulkLoadLines(out));
    Vector lines = CmdLineTest.session("s(X).\nhalt.\n");
    assertEquals("[X = a, X = b, X = c, Calling close...]", lines.toString());
  }

  @Test
  public void connectionCreatesAnObjectAndListsTheExtent() throws Exception {
    // The API's index, as APIGen writes it: predicate names, then collections
    File classes = new File(TestAPI.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    // Writes the index into the directory holding the compiled TestAPI class, before TestAPI is
    // constructed.
    ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(new File(classes, "com/kb/testapi/api_index")));
    os.writeObject(new String[0]);
    os.writeObject(new Object[] { "person" });
    os.close();

    TestAPI api = new TestAPI();
    person p = (person) api.create(person.class);
    assertTrue(p.toString().startsWith("oid"));
    // persons() must return exactly the one object just created.
    assertEquals(Arrays.asList(new Object[] { p }), Arrays.asList(api.persons()));
    api.close();
  }

  @Test
  public void remoteAdminListsLocksAndCountsQueries() throws Exception {
    RemoteAdmin admin = new RemoteAdmin(new Database());
    long asked = admin.numQueriesAsked();
    Connection c = new Connection();
    // With autocommit off, the insert and the query stay in one open transaction, so their locks
    // are still held when locks() is read: mode X on t and mode S on isa.
    c.setAutoCommit(false);
    c.getLowLevelInterface().insert(new Structure("t", "x"));
    c.query(new Structure("isa", new Variable("X"), new Variable("Y")));
    LockInfo[] locks = admin.locks();
    Vector held = new Vector();
    for (int i = 0; i < locks.length; i++)
      held.addElement(locks[i].target + " " + locks[i].mode);
    assertTrue(held.toString(), held.contains("t X") && held.contains("isa S"));
    // The count read before and after must differ by exactly one.
    assertEquals(asked + 1, admin.numQueriesAsked());
    c.rollback();
    c.close();
    admin.close();
  }

  @Test
  public void stopEndsTheServerAndItsCommittedFactsAreThereAtTheNextStart() throws Exception {
    // start below overwrites port and the port property; the shared server's port is restored at
    // the end.
    int shared = port;
    File dbs = Files.createTempDirectory("kbdbs").toFile();
    Thread server = start(dbs, null);
    // v(1) is inserted outside a transaction; v(2) is inserted after begin and never committed
    // before halt, so after the restart only X = 1 is expected.
    CmdLineTest.session("insert(v(1)).\nbegin.\ninsert(v(2)).\nhalt.\n");
    Stop.main(new String[0]);
    // Waits up to 20 seconds for the server thread started above to end.
    server.join(20000);
    assertFalse(server.isAlive());

    // Same dbs directory, so the new server opens the store the first one wrote.
    server = start(dbs, null);
    Vector lines = CmdLineTest.session("v(X).\nhalt.\n");
    assertEquals("[X = 1, Calling close...]", lines.toString());
    Stop.main(new String[0]);
    System.setProperty("port", "" + (port = shared));
  }

  @Test
  public void aBadMagicNumberIsRefusedAndTheServerGoesOn() throws Exception {
    // Sends four bytes that are not the expected magic number and reads until the server closes
    // the socket. The later numQueriesAsked call shows the server still answers.
    Socket s = new Socket("localhost", port);
    new DataOutputStream(s.getOutputStream()).writeInt(0x12345678);
    InputStream in = s.getInputStream();
    ByteArrayOutputStream reply = new ByteArrayOutputStream();
    for (int b; (b = in.read()) >= 0; )
      reply.write(b);
    s.close();
    assertEquals("Z Invalid magic number", reply.toString("UTF-8"));
    assertTrue(new RemoteAdmin(new Database()).numQueriesAsked() >= 0);
  }
}

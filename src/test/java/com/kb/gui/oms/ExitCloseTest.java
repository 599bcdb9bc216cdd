package com.kb.gui.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kb.oms.OMSAPI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** needs a display: run under xvfb-run */
public class ExitCloseTest {

  @After public void close() { Screens.cleanup(); }

  /** run in a JVM of its own: an AskWindow that ends the program when its last window
      goes; clicks the menu item args[0]; exits with 3 if it is still running */
  public static void main(String[] args) throws Exception {
    // true makes the window end the program once its last window is gone.
    AskWindow w = new AskWindow(new OMSAPI(), true);
    w.show();
    Screens.menu(w, args[0]);
    // The item has 20 seconds to end the program; exit code 3 then tells run that it did not.
    Thread.sleep(20000);
    System.exit(3);
  }

  /** the output of main(item), which must end with 0 */
  static String run(String item) throws Exception {
    Screens.kb(Screens.PETS).close();
    // Uses Surefire's class path when run by Maven, otherwise this JVM's own.
    String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
        "-DdatabasesDirectory=" + Screens.dir, ExitCloseTest.class.getName(), item);
    // stderr is merged into stdout, and the stream is read to its end before waitFor, so the child
    // never blocks on a full pipe.
    pb.redirectErrorStream(true);
    Process p = pb.start();
    InputStream in = p.getInputStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) > 0; )
      out.write(buf, 0, n);
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    // The output is the failure message, so the child's errors show up in the report.
    assertEquals(out.toString(), 0, p.exitValue());
    return out.toString();
  }

  /** Exit closes the KB and ends the program */
  @Test public void exitEnds() throws Exception {
    assertTrue(run("Exit").endsWith("Done closing\n"));
  }

  /** Close disposes the window; the last one gone, the program exits likewise */
  @Test public void closingLastWindowEnds() throws Exception {
    assertTrue(run("Close").endsWith("Done closing\n"));
  }
}

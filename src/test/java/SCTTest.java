/*
 * Runs SCT twice in a child JVM whose working folder is a fresh temporary folder, so both runs
 * share the database SCT opens there. The first run inserts record 1, and the second must list
 * that record with its date before it inserts record 2.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import static org.junit.Assert.*;

public class SCTTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  // SCT opens its database in the current folder: run it there in a child JVM.
  private String runSCT() throws Exception {
    String cp = new File(SCT.class.getProtectionDomain().getCodeSource().getLocation().toURI())
      + File.pathSeparator
      + new File(com.sleepycat.db.Environment.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                                           "-cp", cp, "SCT", "commit");
    pb.directory(dir.getRoot());
    // Merged stderr lets the whole output be read from one stream before waitFor, and any error
    // text lands in the compared string.
    pb.redirectErrorStream(true);
    Process p = pb.start();
    InputStream in = p.getInputStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int c; (c = in.read()) != -1; )
      out.write(c);
    assertEquals(0, p.waitFor());
    return out.toString();
  }

  @Test
  public void secondRunListsTheFirstRunsRecord() throws Exception {
    String nl = System.getProperty("line.separator");
    assertEquals("Starting" + nl + "Inserting" + nl + "Record ID: 1" + nl + "Committing" + nl,
                 runSCT());
    String[] second = runSCT().split(nl);
    assertEquals(5, second.length);
    // The line looks like "@@@ 28 <date>": the search for a space starts at index 4, past the one
    // after @@@, so it finds the one after the count, and the next check requires that count to
    // equal the date's length.
    String date = second[1].substring(second[1].indexOf(' ', 4) + 1);
    assertEquals("@@@ " + date.length() + " " + date, second[1]);
    assertTrue(date, date.matches("\\w{3} \\w{3} .* \\d{4}"));
    assertEquals("Record ID: 2", second[3]);
  }
}

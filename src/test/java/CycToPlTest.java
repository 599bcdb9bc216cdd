import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import org.junit.Test;
import static org.junit.Assert.*;

public class CycToPlTest {

  @Test
  public void cycSExpressionsBecomePrologClauses() throws Exception {
    String cyc = "(#$isa #$Fido #$Dog)\n"
      + "(#$comment #$Dog \"it's\")\n"
      + "(#$implies (#$isa ?X #$Dog) (#$age ?X -3))\n";
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    PrintStream old = System.out;
    System.setOut(new PrintStream(buf, true));
    try {
      CycToPl.process(new StringReader(cyc));
    } finally {
      System.setOut(old);
    }
    assertEquals("'isa'( 'Fido',  'Dog').\n"
                 + "'comment'( 'Dog',  \"it''s\").\n"
                 + "'implies'( 'isa'( X,  'Dog'),  'age'( X,  -3)).\n",
                 buf.toString());
  }

  @Test
  public void unterminatedStringIsAnError() throws Exception {
    try {
      CycToPl.process(new StringReader("(#$comment #$Dog \"open"));
      fail("an open string must be reported");
    } catch (RuntimeException e) {
      assertEquals("EOF in string", e.getMessage());
    }
  }
}

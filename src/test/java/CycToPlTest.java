/*
 * Feeds Cyc-style text to CycToPl.process and checks, through Printed, the Prolog clauses it
 * prints to System.out, and that an unclosed string fails with "EOF in string".
 */
import com.kb.Printed;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;
import static org.junit.Assert.*;

public class CycToPlTest {

  @Test
  public void cycSExpressionsBecomePrologClauses() throws Exception {
    final String cyc = "(#$isa #$Fido #$Dog)\n; dogs\n"
      + "(#$comment #$Dog \"it's\")\n"
      + "(#$implies (#$isa ?X #$Dog) (#$age ?X -3))\n(isa Fido Dog)\n";
    String out = Printed.of(new Runnable() {
      public void run() {
        try {
          CycToPl.process(new StringReader(cyc));
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
      }
    });
    // The expected output shows the mapping: #$ prefixes are dropped and names quoted, ?X becomes
    // the variable X, the ; line becomes a % comment, the inner quote is doubled, and an
    // unprefixed (isa Fido Dog) stays unquoted.
    assertEquals("'isa'( 'Fido',  'Dog').\n% dogs.\n"
                 + "'comment'( 'Dog',  \"it''s\").\n"
                 + "'implies'( 'isa'( X,  'Dog'),  'age'( X,  -3)).\nisa( Fido,  Dog).\n",
                 out);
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

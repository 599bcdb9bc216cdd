/*
 * Writes values through SerialForm to a byte buffer, reads them back, and checks that terms of
 * every kind and a Metadata record come back equal.
 */
package com.kb.kbddutil;

import com.kb.client_server.Metadata;
import com.kb.xsb.List;
import com.kb.xsb.Structure;
import com.kb.xsb.Variable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

import org.junit.Test;
import static org.junit.Assert.*;

public class SerialFormTest {

  static Object roundTrip(Object o) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    SerialForm.write(o, new DataOutputStream(bytes));
    return SerialForm.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
  }

  @Test
  public void everyTermKindSurvivesTheWire() throws Exception {
    Object list = new List("a", new List(new Integer(2), new List(new Float(1.5f), "[]")));
    Object partial = new List("x", new List("y", new Variable("T")));
    // Argument 5 is the "[]"-ended list, argument 6 the list ending in variable T, and argument 7
    // a Structure used as a functor; argument 4 is null.
    Structure term = new Structure("f", new Object[] {
      "atom", new Integer(-7), new Float(0.25f), new Variable("X"), null,
      list, partial, new Structure(new Structure("g", "a"), "b") });
    Structure back = (Structure) roundTrip(term);
    assertEquals(term, back);
    assertEquals(3, ((List) back.arg(5)).length());
    // The tail variable of the partial list survives after its two cells.
    assertEquals(new Variable("T"), ((List) ((List) back.arg(6)).cdr).cdr);
    assertNull(roundTrip(null));
  }

  @Test
  public void metadataAndDatesSurviveTheWire() throws Exception {
    Metadata md = new Metadata();
    md.startTime = Metadata.start;
    // A fixed millisecond value, so the date can be compared exactly after the round trip.
    md.endTime = new Date(1234567890L);
    md.aid = "oid1";
    md.query = new Structure("p", new Variable("X"));
    Metadata back = (Metadata) roundTrip(md);
    assertEquals(Metadata.start, back.startTime);
    assertEquals(md.endTime, back.endTime);
    assertEquals("oid1", back.aid);
    assertEquals(md.query, back.query);
  }
}

package com.kb.oms;

/**
 A KFLReservedException represents a failure to introduce an
 ontological object using a reserved identifier.  KFL's
 new-const, new-fun, new-pred, and new-type cannot be done with identifiers
 in use by the system.
*/
public class KFLReservedException extends KFLException {
  /**
   @param str The identifier that is reserved.
   @param the_kfl The offending KFL entry.
   @param ln_nr The line number of the entry.
  */
  public KFLReservedException(String str, Object the_kfl, int ln_nr) {
    // The message is the reserved identifier itself. The entry and line number pass to
    // KFLException unchanged.
    super(str, the_kfl, ln_nr);
  }
}

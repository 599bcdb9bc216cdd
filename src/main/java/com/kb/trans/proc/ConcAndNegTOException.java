/*
 * Checked exception type that only passes its description and a null second argument to
 * TemporalException.
 */
package com.kb.trans.proc;

public class ConcAndNegTOException extends TemporalException {
  public ConcAndNegTOException(String desc) {
    super(desc, null);
  }
}

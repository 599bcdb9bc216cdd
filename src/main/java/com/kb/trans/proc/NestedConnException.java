/*
 * Transformation exception that keeps the connective term concerned; only the message goes to the
 * superclass.
 */
package com.kb.trans.proc;

import com.kb.logic.ConnTerm;
import com.kb.trans.TransException;

public class NestedConnException extends TransException {
  private ConnTerm con;
  public NestedConnException(String msg, ConnTerm c) {
    super(msg);
    con = c;
  }

  public ConnTerm getConn() { return con; }
}

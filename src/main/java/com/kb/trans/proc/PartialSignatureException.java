/*
 * Transformation exception carrying a message and, optionally, the expression concerned.
 */
package com.kb.trans.proc;

import com.kb.logic.Expression;
import com.kb.trans.TransException;

public class PartialSignatureException extends TransException {
  public PartialSignatureException(String msg) { this(msg, null); }
  public PartialSignatureException(String msg, Expression f) { super(msg, f); }
}

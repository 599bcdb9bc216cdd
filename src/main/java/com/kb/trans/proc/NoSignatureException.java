/*
 * Transformation exception carrying a message and, optionally, the expression concerned.
 */
package com.kb.trans.proc;

import com.kb.logic.Expression;
import com.kb.trans.TransException;

public class NoSignatureException extends TransException {
  public NoSignatureException(String msg) { this(msg, null); }
  public NoSignatureException(String msg, Expression f) { super(msg, f); }
}

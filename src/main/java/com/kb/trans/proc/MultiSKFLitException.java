/*
 * Transformation exception carrying a message and, optionally, the literal concerned.
 */
package com.kb.trans.proc;

import com.kb.logic.Literal;
import com.kb.trans.TransException;

public class MultiSKFLitException extends TransException {
  public MultiSKFLitException(String msg) { this(msg, null); }
  public MultiSKFLitException(String msg, Literal f) { super(msg, f); }
}

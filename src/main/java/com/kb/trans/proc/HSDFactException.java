/*
 * Temporal exception carrying a message and, optionally, the literal concerned.
 */
package com.kb.trans.proc;

import com.kb.logic.Literal;

public class HSDFactException extends TemporalException {
  public HSDFactException(String msg) { this(msg, null); }
  public HSDFactException(String msg, Literal f) { super(msg, f); }
}

/*
 * Temporal exception carrying a message and, optionally, the expression concerned.
 */
package com.kb.trans.proc;

import com.kb.logic.Expression;

public class HSDConcException extends TemporalException {
  public HSDConcException(String msg) { this(msg, null); }
  public HSDConcException(String msg, Expression c) { super(msg, c); }
}

/*
 * Temporal exception carrying a message and, optionally, the expression concerned.
 */
package com.kb.trans.proc;

import com.kb.logic.Expression;

public class NegHIGoalException extends TemporalException {
  public NegHIGoalException(String msg) { this(msg, null); }
  public NegHIGoalException(String msg, Expression c) { super(msg, c); }
}

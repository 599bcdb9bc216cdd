/*
 * Temporal exception carrying a message and, optionally, the expression concerned.
 */
package com.kb.trans.proc;

import com.kb.logic.Expression;

public class NonLitHIGoalException extends TemporalException {
  public NonLitHIGoalException(String msg) { this(msg, null); }
  public NonLitHIGoalException(String msg, Expression c) { super(msg, c); }
}

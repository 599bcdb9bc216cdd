/*
 * Temporal exception carrying a message and the expression concerned.
 */
package com.kb.trans.proc;

import com.kb.logic.Expression;

public class NoPosTArgsException extends TemporalException {
  public NoPosTArgsException(String msg, Expression g) { super(msg, g); }
}

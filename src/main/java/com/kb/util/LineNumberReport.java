package com.kb.util;

/** implemented by errors and exceptions that know the line of the input
 * they were raised at.
 */
public interface LineNumberReport {
  public int getLineNumber();
}

package com.kb.util;

/** a condition that can be tested at any time, e.g. whether a window
 * may close.
 */
public interface ConditionTest {
  /**
   * Returns true when the condition holds at the time of this call.
   */
  public boolean test();
}

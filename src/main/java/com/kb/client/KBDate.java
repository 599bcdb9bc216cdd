package com.kb.client;

import java.util.Date;

/** A subclass of java.util.Date that handles values like now and start. */
public class KBDate extends java.util.Date {
  /**
   * The two ends of the millisecond range stand for start and now.
   */
  public static final Date start = new Date(Long.MIN_VALUE);
  public static final Date now = new Date(Long.MAX_VALUE);
}

/*
 * Holds a query's startTime, endTime, aid and query. start and now are the earliest and latest
 * instants a Date can represent.
 */
package com.kb.client_server;

import java.util.Date;

public class Metadata {
  public static final Date start = new Date(Long.MIN_VALUE);
  public static final Date now = new Date(Long.MAX_VALUE);

  public Object startTime;

  public Object endTime;

  public Object aid;

  public Object query;
}

package com.kb.util;

/** random numbers */
public class Random {

  private static final java.util.Random the_rand = new java.util.Random();

  /** @return a random integer from lo to hi, both included
   */
  public static int integer(int lo, int hi) {
    return lo + the_rand.nextInt(hi - lo + 1);
  }
}

package com.kb.util;

/** compares two objects for sorting (see Sort).
 * @return negative, zero or positive as one is less than, equal to
 * or greater than two
 */
public interface Compare {
  public int compareTo(Object one, Object two);
}

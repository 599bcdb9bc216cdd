package com.kb.util;

import java.util.Enumeration;

/** Enumeration helpers */
public class EnumUtils {

  /** copies the elements of e into a, from index 0 */
  public static void copyInto(Enumeration e, Object[] a) {
    for (int i = 0; e.hasMoreElements(); i++) { a[i] = e.nextElement(); }
  }

  /** @return the elements of e sorted by comp
   */
  public static Enum sort(Enumeration e, Compare comp) {
    Object[] a = new Enum(e).the_elts;
    Sort.sort(a, comp);
    return new Enum(a);
  }
}

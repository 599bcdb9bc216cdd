package com.kb.util;

import java.util.Enumeration;
import java.util.Hashtable;

/** Hashtable helpers */
public class HtUtils {

  /** reverse lookup.
   * @return a key that maps to an object equal to value, or null
   */
  public static Object getKeyFor(Hashtable ht, Object value) {
    Enumeration keys = ht.keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      if (value.equals(ht.get(key))) { return key; }
    }
    return null;
  }
}

package com.kb.util;

import java.lang.reflect.Array;

/** combinations of the members of an array */
public class Combinations {

  /** @return all pairs {a[i], a[j]} with i < j, each an array of the
   * element type of a
   */
  public static Object[][] choose2(Object[] a) {
    Class c = a.getClass().getComponentType();
    int n = a.length;
    Object[][] pairs = (Object[][])Array.newInstance(a.getClass(), n * (n-1) / 2);
    int k = 0;
    for (int i = 0; i < n; i++) {
      for (int j = i+1; j < n; j++) {
        Object[] pair = (Object[])Array.newInstance(c, 2);
        pair[0] = a[i];
        pair[1] = a[j];
        pairs[k++] = pair;
      }
    }
    return pairs;
  }
}

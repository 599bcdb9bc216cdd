package com.kb.util;

import java.io.PrintStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/** Array helpers.  Arrays returned have the element type of the arrays
 * given, so they can be cast back (e.g. to Vertex[]).  Members are
 * compared with equals.
 */
public class ArrayUtils {

  /** @return a new array of the same element type as a, of length n */
  private static Object[] make(Object[] a, int n) {
    return (Object[])Array.newInstance(a.getClass().getComponentType(), n);
  }

  private static Object[] trim(Object[] a, int n) {
    if (n == a.length) { return a; }
    Object[] res = make(a, n);
    System.arraycopy(a, 0, res, 0, n);
    return res;
  }

  /** @return the members of a followed by those of b */
  public static Object[] add(Object[] a, Object[] b) {
    Object[] res = make(a, a.length + b.length);
    System.arraycopy(a, 0, res, 0, a.length);
    System.arraycopy(b, 0, res, a.length, b.length);
    return res;
  }

  /** appends all the members of src to dst */
  public static void add(List dst, List src) {
    dst.addAll(src);
  }

  /** @return the members of a followed by those of b not already there */
  public static Object[] addUnique(Object[] a, Object[] b) {
    Object[] res = make(a, a.length + b.length);
    System.arraycopy(a, 0, res, 0, a.length);
    int n = a.length;
    for (int i = 0; i < b.length; i++) { n = setUnique(res, n, b[i]); }
    return trim(res, n);
  }

  public static boolean contains(Object[] a, Object o) {
    return indexOf(a, o) != -1;
  }

  public static boolean contains(int[] a, int x) {
    for (int i = 0; i < a.length; i++) {
      if (a[i] == x) { return true; }
    }
    return false;
  }

  /** @return the members of a that are not in b */
  public static Object[] diff(Object[] a, Object[] b) {
    Object[] res = make(a, a.length);
    int n = 0;
    for (int i = 0; i < a.length; i++) {
      if (!contains(b, a[i])) { res[n++] = a[i]; }
    }
    return trim(res, n);
  }

  /** @return p[1] of the first pair p whose p[0] equals key, or null */
  public static Object getAssoc(Object[][] pairs, Object key) {
    for (int i = 0; i < pairs.length; i++) {
      if (pairs[i][0].equals(key)) { return pairs[i][1]; }
    }
    return null;
  }

  /** @return the first index of o in a, or -1 */
  public static int indexOf(Object[] a, Object o) {
    for (int i = 0; i < a.length; i++) {
      if (o == null ? a[i] == null : o.equals(a[i])) { return i; }
    }
    return -1;
  }

  /** @return the first index of o in l at or after start, or -1 */
  public static int indexOf(List l, Object o, int start) {
    for (int i = Math.max(start, 0), n = l.size(); i < n; i++) {
      if (o == null ? l.get(i) == null : o.equals(l.get(i))) { return i; }
    }
    return -1;
  }

  /** @return the members of as[0] found in every other array of as */
  public static Object[] intersect(Object[][] as) {
    Class c = as.getClass().getComponentType().getComponentType();
    if (as.length == 0) { return (Object[])Array.newInstance(c, 0); }
    Object[] res = (Object[])Array.newInstance(c, as[0].length);
    int n = 0;
    for (int i = 0; i < as[0].length; i++) {
      boolean in_all = true;
      for (int j = 1; in_all && j < as.length; j++) {
        in_all = contains(as[j], as[0][i]);
      }
      if (in_all) { n = setUnique(res, n, as[0][i]); }
    }
    return trim(res, n);
  }

  /** @return the members of all the arrays of as, each once; null arrays
   * are skipped
   */
  public static Object[] union(Object[][] as) {
    Class c = as.getClass().getComponentType().getComponentType();
    int len = 0;
    for (int i = 0; i < as.length; i++) {
      if (as[i] != null) { len += as[i].length; }
    }
    Object[] res = (Object[])Array.newInstance(c, len);
    int n = 0;
    for (int i = 0; i < as.length; i++) {
      if (as[i] == null) { continue; }
      for (int j = 0; j < as[i].length; j++) { n = setUnique(res, n, as[i][j]); }
    }
    return trim(res, n);
  }

  /** @return true if a and b have the same length and equal members
   * at each index
   */
  public static boolean pairEquals(Object[] a, Object[] b) {
    if (a.length != b.length) { return false; }
    for (int i = 0; i < a.length; i++) {
      if (!(a[i] == null ? b[i] == null : a[i].equals(b[i]))) { return false; }
    }
    return true;
  }

  /** prints each member of a on a line of its own */
  public static void printArray(Object[] a) {
    printArray(a, System.out, "");
  }

  /** prints each member of a on a line of its own, after indent */
  public static void printArray(Object[] a, PrintStream out, String indent) {
    for (int i = 0; i < a.length; i++) { out.println(indent + a[i]); }
  }

  /** @return a copy of a without its member at index i */
  public static Object[] remove(Object[] a, int i) {
    Object[] res = make(a, a.length - 1);
    System.arraycopy(a, 0, res, 0, i);
    System.arraycopy(a, i+1, res, i, a.length - i - 1);
    return res;
  }

  /** reverses the order of the members of a, in place */
  public static void reverse(Object[] a) {
    for (int i = 0, j = a.length - 1; i < j; i++, j--) {
      Object tmp = a[i];
      a[i] = a[j];
      a[j] = tmp;
    }
  }

  /** puts o at buf[n] unless it is among buf[0..n-1].
   * @return the number of members of buf now used
   */
  public static int setUnique(Object[] buf, int n, Object o) {
    for (int i = 0; i < n; i++) {
      if (o == null ? buf[i] == null : o.equals(buf[i])) { return n; }
    }
    buf[n] = o;
    return n + 1;
  }

  /** @return the members of a as "[a0, a1, ...]" */
  public static String toString(Object[] a) {
    if (a == null) { return "null"; }
    StringBuffer sb = new StringBuffer(a.length * 10 + 2);
    sb.append('[');
    for (int i = 0; i < a.length; i++) {
      if (i > 0) { sb.append(", "); }
      sb.append(a[i]);
    }
    return sb.append(']').toString();
  }

  public static String toString(int[] a) {
    if (a == null) { return "null"; }
    StringBuffer sb = new StringBuffer(a.length * 4 + 2);
    sb.append('[');
    for (int i = 0; i < a.length; i++) {
      if (i > 0) { sb.append(", "); }
      sb.append(a[i]);
    }
    return sb.append(']').toString();
  }
}

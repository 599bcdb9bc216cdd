/*
 * Holds a query result as a table of integer ids, one row per answer, plus an optional list of
 * extra objects that negative ids point into. The accessors turn each id into an Integer or an
 * extended object on demand, and the array views are built from those accessors.
 */
package com.kb.client_server;

import java.io.Serializable;
import java.util.Vector;

public final class Answers implements Serializable {

  /**
   * This count of answers is what width() checks to decide whether row 0 exists.
   */
  private final int n;
  private final int[][] ids;
  private final Vector extended;

  public Answers(int n, int[][] ids, Vector extended) {
    if (ids == null) throw new NullPointerException("ids must not be null");

    this.n = n;
    this.ids = ids;
    this.extended = extended;
  }

  public Object[] as1DArray() {
    Object[] ans = new Object[numAnswers()];
    for (int i = 0; i < numAnswers(); i += 1) {
      ans[i] = answer(i, 0);
    }
    return ans;
  }

  public Object[] as1DArray(int n) {
    Object[] ans = new Object[numAnswers()];
    for (int i = 0; i < numAnswers(); i += 1) {
      ans[i] = answer(i, n);
    }
    return ans;
  }

  public Object[][] asArray() {
    Object[][] ans = new Object[numAnswers()][width()];
    for (int i = 0; i < numAnswers(); i += 1) {
      for (int j = 0; j < width(); j += 1) {
        ans[i][j] = answer(i, j);
      }
    }
    return ans;
  }

  public final int numAnswers() {
    return n;
  }

  /**
   * The width is taken from the first row, so every row is expected to have the same length. It is
   * zero when there are no answers.
   */
  public final int width() {
    if (n == 0) return 0;
    else return ids[0].length;
  }

  public final int id(int i, int j) {
    return ids[i][j];
  }

  /**
   * A non-negative id is returned boxed as an Integer. A negative id -k selects extended element
   * k-1, so -1 gives element 0 and -3 gives element 2.
   */
  public final Object answer(int i, int j) {
    int n = ids[i][j];
    if (n >= 0) return new Integer(n);
    else {
      if (extended == null) System.out.println("ERROR: No such element in extended: " + n);
      return extended.elementAt(-n - 1);
    }
  }

  public boolean hasExtended() {
    return (extended != null && extended.size() > 0);
  }

  public int numExtended() {
    if (extended == null) return 0;
    return extended.size();
  }

  public Object extended(int i) {
    return extended.elementAt(i);
  }
}

/*
 * Checks that ArrayUtils and Combinations results keep the String element type. It also checks
 * Enum's snapshot, rewind and class filter, and that MergeRelated joins groups that share members.
 */
package com.kb.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import static org.junit.Assert.*;

public class UtilTest {

  @Test
  public void arrayResultsKeepTheElementType() {
    String[] a = { "x", "y", "z" }, b = { "z", "w" };
    // a and b share z, so add keeps both copies, addUnique keeps one, diff keeps x and y from a,
    // and remove drops index 1, which is y.
    assertEquals("[x, y, z, z, w]", ArrayUtils.toString((String[])ArrayUtils.add(a, b)));
    assertEquals("[x, y, z, w]", ArrayUtils.toString((String[])ArrayUtils.addUnique(a, b)));
    assertEquals("[x, y]", ArrayUtils.toString((String[])ArrayUtils.diff(a, b)));
    assertEquals("[x, z]", ArrayUtils.toString((String[])ArrayUtils.remove(a, 1)));
    // intersect keeps the members found in every array. The union below skips the null array and
    // drops the repeated z.
    assertEquals("[z]", ArrayUtils.toString((String[])ArrayUtils.intersect(new String[][] { a, b })));
    assertEquals("[x, y, z, w]", ArrayUtils.toString((String[])ArrayUtils.union(new String[][] { a, null, b })));
    // Three items give three pairs, and the third pair is {y, z}.
    Object[][] pairs = Combinations.choose2(a);
    assertEquals(3, pairs.length);
    assertEquals("[y, z]", ArrayUtils.toString((String[])pairs[2]));
  }

  @Test
  public void enumIsASnapshot() {
    Hashtable ht = new Hashtable();
    ht.put("k1", "a");
    ht.put("k2", new Integer(2));
    // Enum takes its elements when it is built, so clearing ht afterwards still leaves two.
    // reinitialize starts the walk again after both have been read.
    Enum e = new Enum(ht.elements());
    ht.clear();
    assertEquals(2, e.size());
    e.nextElement();
    e.nextElement();
    assertFalse(e.more());
    e.reinitialize();
    assertTrue(e.more());
    // Filtering by String.class drops the Integer and leaves a and b in their order.
    Enum strings = new Enum(new Enum(new Object[] { "a", new Integer(2), "b" }), String.class);
    assertEquals("[a, b]", Arrays.toString(strings.toArray(new String[strings.size()])));
  }

  @Test
  public void mergeRelatedJoinsGroupsThatShareMembers() {
    ArrayList groups = new ArrayList();
    groups.add(new ArrayList(Arrays.asList(new Object[] { "1", "2" })));
    groups.add(new ArrayList(Arrays.asList(new Object[] { "3" })));
    groups.add(new ArrayList());
    groups.add(new ArrayList(Arrays.asList(new Object[] { "4", "5" })));
    groups.add(new ArrayList(Arrays.asList(new Object[] { "5", "2", "3" })));
    groups.add(new ArrayList(Arrays.asList(new Object[] { "6" })));
    // {1,2}, {3} and {4,5} all join through {5,2,3}. The empty group is gone and {6} stays alone.
    assertEquals("[[1, 2, 3, 4, 5], [6]]", sorted(MergeRelated.merge(groups)).toString());
  }

  /**
   * Sorts the members of each group so the expected string does not depend on member order; the
   * order of the groups is still MergeRelated's.
   */
  static ArrayList sorted(ArrayList groups) {
    for (int i = 0; i < groups.size(); i++) {
      Object[] g = ((ArrayList)groups.get(i)).toArray();
      Arrays.sort(g);
      groups.set(i, Arrays.asList(g));
    }
    return groups;
  }
}

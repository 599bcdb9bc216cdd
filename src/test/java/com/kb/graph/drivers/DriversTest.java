/*
 * Runs the main of three graph driver programs with their printed output captured, then checks
 * parts of that text: the traversal trace, the reachable set, SCCs, a clone against its original,
 * a printed hierarchy with ancestors and bounds, and the removal of a vertex. Where print order
 * can vary, section sorts both the lines and the words within each line before comparing.
 */
package com.kb.graph.drivers;

import com.kb.Printed;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import static org.junit.Assert.*;

public class DriversTest {

  static String run(final String which) throws Exception {
    return Printed.of(new Runnable() {
      public void run() {
        if (which.equals("1")) Driver.main(new String[0]);
        if (which.equals("2")) Driver2.main(new String[0]);
        if (which.equals("3")) Driver3.main(new String[0]);
      }
    }).replace("\r", "");
  }

  /** the lines after from (searched from index at) up to to, each line's words sorted */
  static List section(String out, int at, String from, String to) {
    int b = out.indexOf(from, at) + from.length();
    String s = out.substring(b, out.indexOf(to, b));
    String[] lines = s.trim().split("\n");
    for (int i = 0; i < lines.length; i++) {
      // Only brackets and commas become spaces, so parentheses stay: "(n1, n2)" turns into "(n1
      // n2)", since "(n1" sorts before "n2)".
      String[] w = lines[i].replaceAll("[\\[\\],]", " ").trim().split(" +");
      Arrays.sort(w);
      lines[i] = String.join(" ", w);
    }
    // Sorting is by string, so "n10 n9" comes before "n14" and "n2 n3 n4".
    Arrays.sort(lines);
    return Arrays.asList(lines);
  }

  @Test
  public void driverBfsSccAndClone() throws Exception {
    String out = run("1");
    // The trace must print pre, one ta line for each out-edge, and post for n1, with n2's pre
    // following directly.
    assertTrue(out.contains("pre: n1\nta: (n1, n2)\nta: (n1, n3)\npost: n1\npre: n2\n"));
    assertEquals(Arrays.asList("n2", "n3", "n4", "n5", "n6", "n7", "n8"),
                 section(out, 0, "reachable from n1\n", "SCC test"));
    assertEquals(Arrays.asList("n10 n9", "n14", "n15 n16 n17 n18", "n2 n3 n4", "n6 n7 n8"),
                 section(out, 0, "The SCCs: \n", "cloneing"));
    String clone = out.substring(out.indexOf("Clone looks like"), out.indexOf("Original Graph"));
    String orig = out.substring(out.indexOf("Original Graph"));
    // n4 is gone from the clone but is still in the original along with its edges, so changing the
    // clone does not affect the original.
    assertFalse(clone.contains("n4"));
    assertTrue(clone.contains("(n2, n3)"));
    assertTrue(orig.contains("\nn4\n") && orig.contains("(n4, n5)") && orig.contains("(n2, n4)"));
  }

  @Test
  public void driver2HierarchyTreeAncestorsAndBounds() throws Exception {
    String out = run("2");
    assertTrue(out.contains("\nn1\n.n2\n..n4\n...n8\n...n9\n..n5\n"));
    assertTrue(out.contains(".n23\n..n26\n...n32\n...n33\n..n27\n..n25\n"));
    // split with -1 keeps trailing empty pieces, so the piece count minus one equals the number of
    // matches.
    assertEquals(44, out.split("\n  leaf: ", -1).length - 1); // 22 leaves, cached and not
    List ancs = Arrays.asList("n21", "n22", "n23", "n27", "n37");
    assertEquals(ancs, section(out, 0, "leaf: n39\n", "  leaf:"));
    // Searching from "without caching" picks the uncached run's n39 section.
    assertEquals(ancs, section(out, out.indexOf("without caching"), "leaf: n39\n", "  leaf:"));
    assertEquals(Arrays.asList("n22", "n23"), section(out, 0, "minimals for n25 and n27 are:\n", "lub for"));
    assertEquals(2, out.split("lub for n25 and n27 is: null\n", -1).length - 1);
    assertEquals(2, out.split("lub for n25, n27 and n26 is: n23\n", -1).length - 1);
  }

  @Test
  public void driver3RemovesVertexWithItsEdges() throws Exception {
    String out = run("3");
    String after = out.substring(out.indexOf("removing n4"));
    // Skipping the 11 characters of "removing n4" checks that n4 appears nowhere after the
    // heading.
    assertFalse(after.substring(11).contains("n4"));
    // The section stops at the first blank line after "Edges:".
    assertEquals(Arrays.asList("(n1 n2)", "(n1 n3)", "(n10 n12)", "(n10 n13)", "(n2 n5)",
                               "(n3 n6)", "(n3 n7)", "(n8 n10)", "(n8 n11)"),
                 section(after, 0, "Edges:\n", "\n\n"));
  }
}

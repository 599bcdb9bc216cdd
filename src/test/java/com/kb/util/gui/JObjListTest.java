/*
 * Tests JObjList on the list a, b, c. It checks that a double click sent to the inner JList
 * reaches a listener added to the JObjList, that selection follows single or multiple mode, and
 * how lookup by index, deletion by value and replacement behave.
 */
package com.kb.util.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

import org.junit.Test;

public class JObjListTest {

  /**
   * Adds a, then c, then b at index 1, giving a, b, c; 5 and multi go to the constructor as given.
   */
  private static JObjList list(boolean multi) {
    JObjList l = new JObjList(5, multi);
    l.add("a");
    l.add("c");
    l.add("b", 1);
    return l;
  }

  /** a listener added to the list hears double-clicks, with points in list coordinates */
  @Test public void doubleClickReachesListener() {
    final JObjList l = list(false);
    final int[] hit = { -1 };
    l.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2)
          hit[0] = l.locationToIndex(e.getPoint());
      }
    });
    JList jl = l.getJList();
    // The click lands one pixel inside row 2's cell, so locationToIndex maps it back to row 2,
    // which holds c.
    Rectangle r = jl.getCellBounds(2, 2);
    jl.dispatchEvent(new MouseEvent(jl, MouseEvent.MOUSE_CLICKED, 0, 0,
                                    r.x + 1, r.y + 1, 2, false));
    assertEquals(2, hit[0]);
    assertEquals("c", l.get(hit[0]));
  }

  @Test public void selectionFollowsMode() {
    JObjList single = list(false);
    // In single mode the second addSelection replaces the first. In multi mode below, both
    // selections stay until deselect.
    single.addSelection(0);
    single.addSelection(2);
    assertArrayEquals(new Object[] { "c" }, single.getSelectedObjects());

    JObjList multi = list(true);
    multi.addSelection(0);
    multi.addSelection(2);
    assertArrayEquals(new Object[] { "a", "c" }, multi.getSelectedObjects());
    multi.deselect(0);
    assertEquals("c", multi.getSelectedObject());
  }

  /** callers look objects up by index and delete them by value */
  @Test public void editing() {
    JObjList l = list(false);
    // Index 3 is past the end and gives null rather than an exception.
    assertNull(l.get(3));
    assertNull(l.getSelectedObject());
    // Deleting b and then replacing index 0 with d leaves d, c, so c is at index 1 and d comes
    // first.
    l.delete("b");
    l.replace("d", 0);
    assertEquals(1, l.indexOf("c"));
    assertEquals("d", l.elements().nextElement());
    l.clearList();
    assertEquals(true, l.isEmpty());
  }
}

package com.kb.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** An Enumeration over a snapshot of elements.  Built from an
 * Enumeration or Iterator it copies all the elements at once, so the
 * source may change while this is enumerated.  It can be rewound.
 */
public class Enum implements Enumeration {

  protected Object[] the_elts;
  protected int the_pos = 0;

  public Enum() {
    this(new Object[0]);
  }

  public Enum(Object[] elts) {
    the_elts = elts;
  }

  public Enum(Enumeration e) {
    this(e, 20);
  }

  /** @param cap the expected number of elements
   */
  public Enum(Enumeration e, int cap) {
    ArrayList al = new ArrayList(cap);
    while (e.hasMoreElements()) { al.add(e.nextElement()); }
    the_elts = al.toArray();
  }

  /** enumerates only the elements of e that are instances of elemClass
   */
  public Enum(Enumeration e, Class elemClass) {
    ArrayList al = new ArrayList(20);
    while (e.hasMoreElements()) {
      Object o = e.nextElement();
      if (elemClass.isInstance(o)) { al.add(o); }
    }
    the_elts = al.toArray();
  }

  public Enum(Iterator i) {
    ArrayList al = new ArrayList(20);
    while (i.hasNext()) { al.add(i.next()); }
    the_elts = al.toArray();
  }

  public boolean hasMoreElements() {
    return the_pos < the_elts.length;
  }

  /** same as hasMoreElements() */
  public boolean more() {
    return the_pos < the_elts.length;
  }

  public Object nextElement() {
    if (the_pos >= the_elts.length) { throw new NoSuchElementException(); }
    return the_elts[the_pos++];
  }

  /** @return the number of all the elements, enumerated or not
   */
  public int size() {
    return the_elts.length;
  }

  /** copies all the elements into a, which must be large enough.
   * @return a
   */
  public Object[] toArray(Object[] a) {
    System.arraycopy(the_elts, 0, a, 0, the_elts.length);
    return a;
  }

  /** starts the enumeration again from the first element */
  public void reinitialize() {
    the_pos = 0;
  }
}

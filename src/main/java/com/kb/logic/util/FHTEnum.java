package com.kb.logic.util;

import java.util.Enumeration;

/**
 * Enumerator for FHT table, which can contain arrays.
 */
class FHTEnum implements Enumeration {
  private Enumeration e;
  private Object[] bucket;
  private int idx;

  public FHTEnum(Enumeration en) {
    e = en;
  }

  /**
   * @return whether or not there are more elements to return.
   */
  public boolean hasMoreElements() {
    // A non-null bucket means unreturned elements remain in the current array.
    return e.hasMoreElements() || bucket != null;
  }


  /**
   * Gets the next element from either the existing bucket,
   * or grabs from the internal Enumerator a new bucket.
   *
   * @return the next element from the FHT table.
   */
  public Object nextElement() {
    if (bucket == null) {
      Object element = e.nextElement();
      if (element instanceof Object[]) {
        Object[] elements = (Object[]) element;
        // Arrays of one element need no bucket, and element 0 is returned at once. Later elements
        // are served from the bucket starting at index 1.
        if (elements.length > 1) {
          bucket = elements;
          idx = 1;
        }
        return elements[0];
      }
      else // assume is Functor
        return element;
    } // end if (bucket == null)
    else {
      Object next = bucket[idx++];

      // Bucket exhausted; continue with the underlying enumeration.
      if (idx == bucket.length)
        bucket = null;

      return next;
    } // end else
  } // end nextElement()
}

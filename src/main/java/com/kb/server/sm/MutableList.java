/*
 * Enumerates an XSB List by following car and cdr; a null list counts as empty.
 */
package com.kb.server.sm;

import com.kb.xsb.List;

import java.util.Enumeration;

class MutableList implements Enumeration {
  List l;
  public boolean hasMoreElements () {
    return l != null;
  }
  public Object nextElement () {
    Object h = l.car;
    l = (List)l.cdr;
    return h;
  }
  MutableList (List l) {
    this.l = l;
  }
}

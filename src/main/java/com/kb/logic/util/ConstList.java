/*
 * Typed Constant access over a TermList: reads cast the stored term to Constant, and adds and
 * inserts go to the TermList methods; the default size is 5.
 */
package com.kb.logic.util;

import com.kb.logic.Constant;

/**
 * A constant list with Enumeration access.
 **/

public
class ConstList
  extends TermList
{

  public ConstList(int initial_size) {
    super(initial_size);
  }

  public ConstList() {
    this(5);
  }

  public ConstList(Constant[] elements) {
    super(elements);
  }


//// Enumeration interface methods ////////////////////////////////////////////

  public ConstEnum consts() {
    // Sized exactly to size() so toArray fills it and the result can be cast to Constant[].
    Constant[] termarray = new Constant[size()];
    return new ConstEnum((Constant[])toArray(termarray));
  }


//// ConstList interface methods ///////////////////////////////////////////

  public Constant constAt(int index) {
    return (Constant)termAt(index);
  }

  public void addConst(Constant sc) {
    addTerm(sc);
  }

  public void insertConstAt(Constant sc, int index) {
    insertTermAt(sc, index);
  }


}// end class ConstList

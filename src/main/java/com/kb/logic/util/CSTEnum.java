/*
 * Walks a ConstSymbolTable's predicates, then its functions, then its constants as one
 * Enumeration; the three source enumerations are taken at construction and state marks which one
 * is current.
 */
package com.kb.logic.util;

import java.util.Enumeration;

public
class CSTEnum
  implements java.util.Enumeration
{


  private ConstSymbolTable  the_cst;

  private Enumeration       penum;
  private Enumeration       fenum;
  private Enumeration       cenum;

  /**
   * 0 means predicates, 1 functions, anything higher constants; it only ever goes up.
   */
  private int               state = 0;



  public CSTEnum(ConstSymbolTable source_cst) {
    super();
    the_cst = source_cst;
    this.penum = source_cst.predicates();
    this.fenum = source_cst.functions();
    this.cenum = source_cst.constants();
  }


//// Enumeration interface methods ////////////////////////////////////////////

  public boolean hasMoreElements() {
    switch(state) {
    // The switch has no breaks: when a source is empty, state moves on and control falls into the
    // next case, so one call can pass over several empty sources.
    case 0:
      if(penum.hasMoreElements()) {
        return true;
      } else {
        state++;
      }
    case 1:
      if(fenum.hasMoreElements()) {
        return true;
      } else {
        state++;
      }
    default:
      return  cenum.hasMoreElements();
    }
  }

  public Object nextElement() {
    switch(state) {
    case 0:
      if(penum.hasMoreElements()) {
        return penum.nextElement();
      } else {
        state++;
      }
    case 1:
      if(fenum.hasMoreElements()) {
        return fenum.nextElement();
      } else {
        state++;
      }
    default:
      return  cenum.nextElement();
    }
  }

}// end class CSTEnum

/*
 * A TermEnum over Constant values: nextConst casts each term to Constant, and the Enumeration
 * constructor without a class passes CONST_CLASS as the element class.
 */
package com.kb.logic.util;

import com.kb.logic.Constant;

import java.util.Enumeration;

public
class ConstEnum
  extends TermEnum
{

  /**
   * Set once by the static block below; if the class cannot be found the error is printed and this
   * stays null.
   */
  public static Class CONST_CLASS = null;

  static {
    try {
      CONST_CLASS = Class.forName("com.kb.logic.Constant");
    } catch (ClassNotFoundException e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
    }
  }


//// Constructors /////////////////////////////////////////////////////////////

  public ConstEnum(Constant[] elements) {
    super(elements);
  }

  public ConstEnum(Enumeration source_e) {
    this(source_e, CONST_CLASS);
  }

  public ConstEnum(Enumeration source_e, Class element_class) {
    super(source_e, element_class);
  }


//// Enumeration interface methods ////////////////////////////////////////////

  public Constant nextConst() {
    return (Constant)super.nextTerm();
  }

}// end class ConstEnum

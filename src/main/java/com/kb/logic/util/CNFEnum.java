/*
 * A FormulaEnum over CNF values: nextCNF casts each formula to CNF, and the Enumeration
 * constructor without a class passes CNF_CLASS as the element class.
 */
package com.kb.logic.util;

import com.kb.logic.CNF;

import java.util.Enumeration;

public
class CNFEnum
  extends FormulaEnum
{

  /**
   * Set once by the static block below; if the class cannot be found the error is printed and this
   * stays null.
   */
  public static Class CNF_CLASS = null;

  static {
    try {
      CNF_CLASS = Class.forName("com.kb.logic.CNF");
    } catch (ClassNotFoundException e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
    }
  }


//// Constructors /////////////////////////////////////////////////////////////

  public CNFEnum(CNF[] elements) {
    super(elements);
  }

  public CNFEnum(Enumeration source_e) {
    this(source_e, CNF_CLASS);
  }

  public CNFEnum(Enumeration source_e, Class element_class) {
    super(source_e, element_class);
  }


//// Enumeration interface methods ////////////////////////////////////////////

  public CNF nextCNF() {
    return (CNF)super.nextFormula();
  }

}// end class CNFEnum

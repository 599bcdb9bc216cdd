/*
 * Wraps an array or Enumeration in the base Enum so elements can be read as Expressions, passing
 * the loaded Expression class as the element class when the caller gives none.
 */
package com.kb.logic.util;

import com.kb.logic.Expression;

import java.util.Enumeration;

/**
 * This class is used to enumerate Expressions instead of Objects.
 *
 */
public class ExprEnum extends com.kb.util.Enum {
  public static Class EXPR_CLASS;

  static {
    try {
      // If loading fails, only a message and stack trace are printed, so EXPR_CLASS stays null and
      // the Enumeration-only constructor passes null on.
      EXPR_CLASS = Class.forName("com.kb.logic.Expression");
    }
    catch (ClassNotFoundException ex) {
      System.out.println(ex.getMessage());
      ex.printStackTrace();
    }
  }

  public ExprEnum() {
    super();
  }

  public ExprEnum(Expression[] objs) {
    super((Object[])objs);
  }

  public ExprEnum(Enumeration e) {
    super(e, EXPR_CLASS);
  }

  public ExprEnum(Enumeration e, Class c) {
    super(e, c);
  }

  public Expression nextExpr() {
    // A non-Expression element throws ClassCastException here.
    return (Expression) nextElement();
  }
  
} // end class ExprEnum

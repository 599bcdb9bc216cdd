package com.kb.logic.util;

import com.kb.logic.Expression;
import com.kb.logic.Struct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.ListIterator;

/**
 * Stores expressions from first to last that can be accessed
 * using the get(int index) method.
 */

public class ExprList extends ArrayList {

  public ExprList() {
    super();
  }

  public ExprList(int initial_size) {
    super(initial_size);
  }

  public ExprList(Expression[] initial_exprs) {
    super(initial_exprs.length);
    // Elements are added in array order. A null array throws already at the length access above.
    addAll(initial_exprs);
  }

  public void addExpr(Expression expr) {
    add(expr);
  }

  public void insertExprAt(Expression expr, int where) {
    add(where, expr);
  }

  public Expression exprAt(int where) {
    return (Expression) get(where);
  }

  public ExprEnum exprs() {
    Expression[] exprs = new Expression[size()];
    // The enumeration runs over a copied array, so later changes to this list do not affect it.
    return new ExprEnum((Expression[])toArray(exprs));
  }

  /**
   * Same as exprs().
   */
  public ExprEnum expressions() {
    return exprs();
  }

  /**
   * Returns the position of the Object in this list, starting
   * from the position of 'from'.
   */
  public int indexOf(Object element, int from) {
    // Element must be non-null. A from at or past size() returns -1, and a negative from throws in
    // get.
    int mysize = size();
    for (int i= from; i < mysize; i++) {
      if (element.equals(get(i)))
        return i;
    }

    return -1;
  }

  public void addUnique(Expression new_expr) {
    // Uniqueness is by equals, as in contains. Use addUniqueCont to compare by Struct content
    // instead.
    if (!contains(new_expr))
      addExpr(new_expr);
  }

  public void addAll(Expression[] new_exprs) {
    for (int i = 0; i < new_exprs.length; i++)
      addExpr(new_exprs[i]);
  }

  /**
   * Returns true if a symbolically equal expression is
   * contained in this list.
   */
  public boolean containsByCont(Expression e) {
    int count = 0;
    // The value from useContent is handed back to setEqualitySetting in finally, so the global
    // Struct setting is restored even if contains throws.
    int old_eq = Struct.useContent();
    
    try {
      return contains(e);
    }
    finally {
      // return the Struct content setting back to
      // what it was.
      Struct.setEqualitySetting(old_eq);
    }
  } // end containsByCont(Expression)

  public boolean containsNone(Object[] set) {
    for (int i = 0; i < set.length; i++)
      if (contains(set[i]))
        return false;
    return true;
  }
  
  public boolean containsAll(Object[] set) {
    for (int i = 0; i < set.length; i++)
      if (!contains(set[i]))
        return false;
    return true;
  }

  public void addUniqueCont(Expression e) {
    if (!containsByCont(e))
      add(e);
  }

  public void removeAll(Object[] objs) {
    for (int i = 0; i < objs.length; i++)
      remove(objs[i]);
  }

  /**
   * Elements are ordered by their toString text, computed once per element. Arrays.sort is stable
   * for objects, so equal strings keep their order. For example, "b", "a", "b" becomes "a", "b",
   * "b".
   */
  public void sort() {
    int size = size();
    Object[][] tmp_objs = new Object[size][2];
    ListIterator elems = listIterator();
    int count = 0;

    while (elems.hasNext()) {
      Object elem = elems.next();
      String str = elem.toString();
      tmp_objs[count][0] = str;
      tmp_objs[count][1] = elem;
      count++;
    } // end while (elems.hasNext())

    Arrays.sort(tmp_objs, new Comparator() {
        public int compare(Object o1, Object o2) {
          return ((String)((Object[])o1)[0]).compareTo((String)((Object[])o2)[0]);
        } // end compare(Object, Object)
      } // end Comparator
      ); // end Arrays.sort(Object[], Comparator)
    
    clear();
    for (int i= 0; i < size; i++)
      add(tmp_objs[i][1]);
  } // end sort()

} // end class ExprList

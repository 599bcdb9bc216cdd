package com.kb.logic.gui;

import com.kb.logic.Expression;
import com.kb.util.gui.JObjList;

/**
 * A <code>JObjList</code> specialized for use with Expressions
 * (from the <code>logic</code> package).
 */
public class ExprDList extends JObjList {

  /**
   * Construct a default ExprDList.
   */
  public ExprDList() {
    this( 5 );
  }

  /**
   * Construct an ExprDList that displays the specified number of elements
   * at a time.
   *
   * @param init_size The number of elements to display at a time.
   */
  public ExprDList( int init_size ) {
    this( init_size, false );
  }

  /**
   * Construct an ExprDList that displays the specified number of elements
   * at a time.  Indicate whether the list should be sorted or not.
   *
   * @param init_size The number of elements to display at a time.
   */
  public ExprDList( int init_size, boolean sorted ) {
    super( init_size, sorted );
  }

  public void addExpr( Expression expr ) {
    add( expr );
  }

  public void addExpr( Expression expr, int index ) {
    add( expr, index );
  }

  public Expression getExpr( int index ) {
    // Throws ClassCastException if the item at index is not an Expression.
    return (Expression)get( index );
  }

  public Expression getExpr( Expression expr ) {
    int i = indexOf( expr );
    // Returns null when the expression is absent. Otherwise it returns the list's own element at
    // the matching index, which may be a different object from the argument.
    if ( i == -1 ) { return (Expression)null; }
    return (Expression)get( i );
  }

  public Expression getSelectedExpr() {
    return (Expression)getSelectedObject();
  }

  public Expression[] getSelectedExprs() {
    Object[] objs = getSelectedObjects();
    Expression[] exprs = new Expression[ objs.length ];
    // arraycopy into an Expression[] throws ArrayStoreException if any selected object is not an
    // Expression.
    System.arraycopy( objs, 0, exprs, 0, objs.length );
    return exprs;
  }

  /**
   * Replace the expression at the specified index.
   */
  public synchronized void replaceExpr( Expression expr, int index ) {
    replace( expr, index );
  }

}

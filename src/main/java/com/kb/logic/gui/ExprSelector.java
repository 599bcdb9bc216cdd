package com.kb.logic.gui;

import com.kb.logic.Expression;
import com.kb.util.gui.JObjListSelector;

/**
 * A JObjListSelector over an ExprDList. By default it shows 5 rows, unsorted.
 */
public class ExprSelector extends JObjListSelector {

  /**
   * Construct a default ExprSelector.
   */
  public ExprSelector() {
    this( 5 );
  }

  /**
   * Construct an ExprSelector that displays the specified
   * number of elements at a time.
   *
   * @param init_size The number of elements to display at a time.
   */
  public ExprSelector( int init_size ) {
    this( init_size, false );
  }

  /**
   * Construct an ExprSelector that displays the specified
   * number of elements at a time.  Indicate whether the
   * list should be sorted or not.
   *
   * @param init_size The number of elements to display at a time.
   */
  public ExprSelector( int init_size, boolean sorted ) {
    this( new ExprDList(init_size, sorted) );
  }

  public ExprSelector( ExprDList elist ) {
    super( elist );
  }

  /**
   * The cast holds because every constructor passes an ExprDList to super.
   */
  public ExprDList getEList() {
    return (ExprDList)getTheList();
  }

  public Expression getSelectedExpr() {
    return getEList().getSelectedExpr();
  }

  public Expression[] getSelectedExprs() {
    return getEList().getSelectedExprs();
  }

}

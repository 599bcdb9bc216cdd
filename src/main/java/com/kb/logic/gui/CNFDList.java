/*
 * A FormulaDList for CNF objects whose typed methods forward to the formula methods and cast the
 * results back to CNF.
 */
package com.kb.logic.gui;

import com.kb.logic.CNF;
import com.kb.logic.Expression;

public class CNFDList extends FormulaDList {

  public CNFDList() {
    this( 5 );
  }

  public CNFDList( int init_size ) {
    this( init_size, false );
  }

  public CNFDList( int init_size, boolean sorted ) {
    super( init_size, sorted );
  }

  public void add( CNF cnf ) {
    addCNF( cnf );
  }

  public void addCNF( CNF cnf ) {
    // Appending inserts at the current item count, which is the end of the list.
    addCNF( cnf, getItemCount() );
  }

  public void addCNF( CNF cnf, int index ) {
    addFormula( cnf, index );
  }

  public CNF getCNF( int index ) {
    // The CNF casts assume every item is a CNF; any other formula added through the base class
    // would cause a ClassCastException here.
    return (CNF)getFormula( index );
  }

  public CNF getCNF( CNF cnf ) {
    return (CNF)getFormula( cnf );
  }

  public CNF getSelectedCNF() {
    return (CNF)getSelectedFormula();
  }

  public CNF[] getSelectedCNFs() {
    Expression[] exprs = getSelectedExprs();
    // The result holds one CNF per selected expression, in the same order.
    CNF[] cnfs = new CNF[ exprs.length ];
    for(int i=0; i<exprs.length; i++) {
      cnfs[i] = (CNF)exprs[i];
    }
    return cnfs;
  }

  /**
   * Replace the CNF at the specified index.
   */
  public synchronized void replaceCNF( CNF cnf, int index ) {
    replaceFormula( cnf, index );
  }

}

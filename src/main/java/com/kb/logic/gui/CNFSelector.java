package com.kb.logic.gui;

import com.kb.logic.CNF;

/**
 * Graphical widget for selecting CNFs from a list.
 */
public class CNFSelector extends StructSelector {

  /**
   * Construct a default CNFSelector.
   */
  public CNFSelector() {
    this( 5 );
  }

  /**
   * Construct a CNFSelector to displays the specified number of elements.
   *
   * @param init_size The number of elements to display at a time.
   */
  public CNFSelector( int init_size ) {
    this( init_size, false );
  }

  /**
   * Construct a CNFSelector to display the specified number of elements.
   * Indicate whether the CNFs should be sorted or not.
   *
   * @param init_size The number of elements to display at a time.
   */
  public CNFSelector( int init_size, boolean sorted ) {
    // The selector gets a new list of its own. Use the CNFDList constructor to share an existing
    // list.
    this( new CNFDList(init_size, sorted) );
  }

  public CNFSelector( CNFDList clist ) {
    super( clist );
  }

  /**
   * The cast holds because every constructor passes a CNFDList to super. Any other list would
   * throw ClassCastException.
   */
  public CNFDList getCList() {
    return (CNFDList)getTheList();
  }

  public CNF getSelectedCNF() {
    return getCList().getSelectedCNF();
  }

  public CNF[] getSelectedCNFs() {
    return getCList().getSelectedCNFs();
  }

}

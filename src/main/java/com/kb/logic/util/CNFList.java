/*
 * Typed CNF access over a FormulaList: reads cast the stored formula to CNF, while adds and
 * inserts go to the FormulaList methods unchanged; the default size is 5.
 */
package com.kb.logic.util;

import com.kb.logic.CNF;

/**
 * A CNF list with Enumeration access.
 **/

public
class CNFList
  extends FormulaList
{


//// Constructors /////////////////////////////////////////////////////////////

  public CNFList(int initial_size) {
    super(initial_size);
  }

  public CNFList() {
    this(5);
  }

  public CNFList(CNF[] elements) {
    super(elements);
  }


//// Enumeration interface methods ///////////////////////////////////////////

  public CNFEnum cnfs() {
    // The array is sized exactly to size() so toArray can fill it and its result can be cast to
    // CNF[]; the enumeration runs over that array.
    CNF[] termarray = new CNF[size()];
    return new CNFEnum((CNF[])toArray(termarray));
  }


//// CNFList interface methods ///////////////////////////////////////////

  public CNF cnfAt(int index) {
    return (CNF)formulaAt(index);
  }

  public void addCNF(CNF cf) {
    addFormula(cf);
  }

  public void insertCNFAt(CNF cf, int index) {
    insertFormulaAt(cf, index);
  }

  public CNF[] toCNFArray() {
    return (CNF[])toArray(new CNF[size()]);
  }

}// end class CNFList

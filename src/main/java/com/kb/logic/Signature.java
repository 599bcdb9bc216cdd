package com.kb.logic;

import com.kb.logic.util.ConstSymbolTable;

import java.io.Serializable;

/**
 <pre>
 This class defines logical signature of some expressions. 
 </pre>
*/
public interface Signature extends Serializable{

  /** returns -100 for variable arity preds
   */
  public int arity();

  /**
   * True exactly when arity() returns -100.
   */
  public boolean varArity();

  /**
   * Positions start at 1 in PredSignature.
   */
  public Type argType(int index);

  public Type[] argTypes(int index);

  /** do NOT store this matrix.
      for efficiency reasons predicates with variable arity
      will not necessarily return the correct number of types in this array,
      instead it will return 1 vector with the correct arg_type string for
      the current arity it is in.
  */
  public Type[][] argTypes();

  /**
   * Replaces the whole set of types for one position.
   */
  public void setArgTypes(int index, Type[] types);

  public int replaceCS(ConstSymbol cs1, ConstSymbol cs2);
  /** Updates the components of this signature to the symbols found
      in the symbol table
  */
  public void updateSymbols(ConstSymbolTable st);
}

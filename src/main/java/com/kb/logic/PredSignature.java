package com.kb.logic;

import com.kb.logic.util.ConstSymbolTable;

/**
 <pre>
 This defines a type signature for a predicate. It is meant to
   provide type checking.
 Stored as a matrix with the first index denoting the arguments and the 
 second index denoting each type specification for each argument.
 </pre>
*/
public class PredSignature implements Signature{
  /**
   * When true, every position shares row 0, so argType and argTypes ignore the index.
   */
  private boolean var_arity = false;
  private Type[][] the_types;


  /**
   * Each argument gets a one-element row, so types {A,B} become {{A},{B}}.
   */
  public PredSignature(Type[] types){
    the_types = new Type[types.length][1];
    for (int i = 0; i < types.length; i++)
      the_types[i][0] = types[i];
  }


  /**
   * Keeps the given matrix itself, so later setArgTypes calls write into the caller's array.
   */
  public PredSignature(Type[][] argTypes){the_types = argTypes;}
  public void setVarArity(boolean b){var_arity = b;}

  public Type argType(int index){ 
    // Positions are 1-based; with variable arity every index reads the first type of row 0.
    if (var_arity)return the_types[0][0];
    return the_types[index-1][0];
  }
  public Type[] argTypes(int index){
    if (var_arity) return the_types[0];
    return the_types[index-1];
  }
  public void setArgTypes(int index, Type type){
    the_types[index-1] = new Type[]{type}; 
  }
  public void setArgTypes(int index, Type[] types){the_types[index-1] = types;}
  /** returns -100 for variable arity preds
   */
  public int arity(){
    // -100 is the marker callers test for variable arity; it is never a real row count.
    return (var_arity ? -100 : the_types.length);
  }

  public boolean varArity(){return var_arity;}

  /** do NOT store this matrix
   */
  public Type[][] argTypes(){return (var_arity ? new Type[][]{the_types[0]} :
				     the_types);}
  
  /** true if o contains the same signature
   */
  public boolean equals(Object o){
    if (o == this) return true;
    if (!(o instanceof PredSignature)) return false;
    PredSignature sig = (PredSignature) o;
    // Arities are compared first; rows are compared as whole arrays, so the order of types within
    // a row matters.
    if (sig.arity() != arity()) return false;
    for (int i = 1; i <= the_types.length; i++)
      if (!java.util.Arrays.equals(sig.argTypes(i), argTypes(i))) return false;
    return true;
  }


  public static String printArgTypes(Type[] types){
    if (types.length == 0) return "[]";
    StringBuffer sb = new StringBuffer(50);
    sb.append('[');
    // A null first entry prints as "null"; e.g. {{A},{B,C}} prints as "[A], [B,C]" from toString.
    sb.append(types[0] != null ? types[0].toString() : "null");
    for (int i= 1; i < types.length; i++)
      sb.append(',').append(types[i].toString());
    sb.append(']');
    return sb.toString();
  }

  public String toString(){
    StringBuffer sb = new StringBuffer(50);
    if (the_types.length > 0) 
      sb.append(printArgTypes(the_types[0]));

    for (int i=1; i< the_types.length; i++)
      sb.append(", ").append(printArgTypes(the_types[i]));
    return sb.toString();
  }

  
  /**
   * Counts direct matches plus those found inside nested expressions.
   */
  public int replaceCS(ConstSymbol cs1, ConstSymbol cs2){
    int count = 0;
    for (int i=0; i< the_types.length; i++)
      for (int j=0; j < the_types[i].length; j++)
	if (the_types[i][j].equals(cs1)){
	  // cs2 must also be a Type, or this cast throws ClassCastException.
	  the_types[i][j] = (Type) cs2;
	  count++;
	} else if (the_types[i][j] instanceof Expression)
	  count += the_types[i][j].replaceCS(cs1, cs2);
	
    return count;
  }

  /** update any symbols in this expression to the copies defined in the
      symbol table */
  public void updateSymbols(ConstSymbolTable l2){
    for (int i=0; i< the_types.length; i++)
      for (int j=0; j < the_types[i].length; j++)
	if (the_types[i][j] instanceof ConstSymbol){
	  ConstSymbol newS = l2.getSymbol(((ConstSymbol)the_types[i][j]).name());
	  // The entry is kept when the table has no symbol of that name, or the symbol found is not a
	  // Type.
	  if (newS != the_types[i][j] && newS != null)
	    if (newS instanceof Type)
	      the_types[i][j] = (Type) newS;
	}
  }
 
}

/*
 * Holds a function's argument types and return type, with each argument position and the return
 * holding an array of types. Accessors take 1-based positions; once var arity is set, every
 * position reads the first row. The Type[][] constructor keeps the caller's arrays as they are, so
 * later setArgTypes, replaceCS and updateSymbols changes show through them.
 */
package com.kb.logic;

import com.kb.logic.util.ConstSymbolTable;

/** 
 *  Signature for a function.
 */
public class FunctSignature implements Signature {

  private Type[][] arg_types;
  private Type[] ret_type;
  private boolean var_arity = false;

  /**
   * Wraps each single type in a one-element row, so argTypes(i) returns a one-element array.
   */
  public FunctSignature(Type[] args, Type ret) {
    arg_types = new Type[args.length][1];
    for (int i = 0; i < args.length; i++)
      arg_types[i][0] = args[i];
    ret_type = new Type[] { ret } ;
  }

  public FunctSignature(Type[][] args, Type[] ret) {
    arg_types = args;
    ret_type = ret;
  }

  public void setVarArity(boolean var) {
    var_arity = var;
  }

  public int arity() {
    // Reports the VAR_ARITY sentinel, not the row count, once var arity is on.
    return var_arity ? Functor.VAR_ARITY : arg_types.length;
  }

  public boolean varArity() {
    return var_arity;
  }

  /** return the type of the i'th argument */
  public Type argType(int i) {
    // With var arity every index maps to the first row; argType(5) returns arg_types[0][0].
    return var_arity ? arg_types[0][0] : arg_types[i-1][0];
  }

  public Type[] argTypes(int i) {
    return var_arity ? arg_types[0] : arg_types[i-1];
  }

  /** return the type of the return value */
  public Type retType() {
    return ret_type[0];
  }

  public Type[] retTypes() {
    return ret_type;
  }

  /** return the type of all arguments */
  public Type[][] argTypes() {
    // Var arity exposes only the first row, wrapped in a fresh one-row array.
    return var_arity ? new Type[][] { arg_types[0] } : arg_types;
  }

  public void setArgTypes(int i, Type new_arg) {
    arg_types[i-1] = new Type[] { new_arg };
  }

  public void setArgTypes(int i, Type[] new_args) {
    arg_types[i-1] = new_args;
  }
  
  public void setRetType(Type new_ret) {
    ret_type = new Type[] { new_ret };
  }

  public void setRetType(Type[] new_ret) {
    ret_type = new_ret;
  }
  
  public boolean equals(Object o) {
    if (o == this)
      return true;
    if (!(o instanceof FunctSignature))
      return false;
    FunctSignature sig = (FunctSignature)o;
    // Two var-arity signatures both report VAR_ARITY, so the row loop below still runs over this
    // signature's rows.
    if (sig.arity() != arity())
      return false;
    // Arrays.equals compares each position element by element, so type order within a row matters.
    for (int i = 1; i <= arg_types.length; i++) 
      if (!java.util.Arrays.equals(sig.argTypes(i), argTypes(i)))
        return false;
    return java.util.Arrays.equals(sig.retTypes(), retTypes());
  }

  /**
   * Prints rows joined by commas, then the return row, for example "a, b -> c".
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer(50);
    if (arg_types.length > 0)
      buffer.append(PredSignature.printArgTypes(arg_types[0]));
    for (int i = 1; i < arg_types.length; i++)
      buffer.append(", ").append(PredSignature.printArgTypes(arg_types[i]));
    buffer.
      append(" -> ").
      append(PredSignature.printArgTypes(ret_type));
    return buffer.toString();
  }

  /**
   * Counts replacements: an entry equal to A becomes B and adds one, and an Expression entry adds
   * whatever its own replaceCS returns.
   */
  public int replaceCS(ConstSymbol A, ConstSymbol B) {
    int i,j,retval = 0;

    for (i = 0; i < arg_types.length; i++)
      for (j = 0; j < arg_types[i].length; j++)
        if (arg_types[i][j].equals(A)) {
          arg_types[i][j] = (Type)B;
          retval ++;
        } else if (arg_types[i][j] instanceof Expression)
          retval += arg_types[i][j].replaceCS(A,B);

    for (i = 0; i < ret_type.length; i++)
      if (ret_type[i].equals(A)) {
        ret_type[i] = (Type)B;
        retval ++;
      } else if (ret_type[i] instanceof Expression)
        retval += ret_type[i].replaceCS(A,B);
    return retval;
  }    

  /**
   * Swaps each ConstSymbol entry for the table's symbol of the same name; a null lookup or a
   * non-Type result leaves the entry as it was.
   */
  public void updateSymbols(ConstSymbolTable the_cs_table) {
    int i;
    for (i = 0; i < arg_types.length; i++) 
      for (int j = 0; j < arg_types[i].length; j++)
        if (arg_types[i][j] instanceof ConstSymbol) {
          ConstSymbol type = the_cs_table.getSymbol(((ConstSymbol)arg_types[i][j]).name());
          if (type != null)
            if (type instanceof Type)
              arg_types[i][j] = (Type)type;
        }
    for (i = 0; i < ret_type.length; i++) {
      if (ret_type[i] instanceof ConstSymbol) {
        ConstSymbol type = the_cs_table.getSymbol(((ConstSymbol)ret_type[i]).name());
        if (type != null)
          if (type instanceof Type)
            ret_type[i] = (Type)type;
      }
    }    
  }

}

/*
 * A function term that can also stand as a type in signatures.
 */
package com.kb.logic;

public class TypeFTerm extends FunctionTerm implements Type{

  public TypeFTerm(Function f, Term [] terms){
    super(f, terms);
  }

}

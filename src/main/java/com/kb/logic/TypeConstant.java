/*
 * A constant that can also stand as a type in signatures.
 */
package com.kb.logic;

public class TypeConstant extends Constant implements Type{

  public TypeConstant(String name){
    super(name);
  }
 


}

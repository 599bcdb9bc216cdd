/*
 * A function symbol paired with an optional FunctSignature for argument and return types. Every
 * type accessor delegates to that signature, so it must be set first, through the signature
 * constructor or setSignature. sigString falls back to the plain descriptor when none is set.
 */
package com.kb.logic;

public class TypedFunction extends Function implements TypedFunctor{

  private FunctSignature the_sig;
  
  public TypedFunction(String name, int arity){
    super(name, arity);
    the_sig = null;
  }

  public TypedFunction(String name, FunctSignature sig){
    super(name, sig.arity());
    the_sig = sig;
  }

  public Type argType(int index){
    return the_sig.argType(index);
  }
  public Type[] argTypes(int index){
    return the_sig.argTypes(index);
  }

  public Type retType(){
    return the_sig.retType();
  }
  public Type[] retTypes(){
    return the_sig.retTypes();
 }
    
  public Signature getSignature(){
    return the_sig;
  }
  public FunctSignature getFunctSig(){
    return the_sig;
  }
  public void setSignature(Signature sig){
    // The cast means any Signature that is not a FunctSignature fails with ClassCastException.
    the_sig = (FunctSignature) sig;
  }

  public String sigString(){
    if (the_sig == null) return descString();
    StringBuffer vSB = new StringBuffer(75);
    vSB.append(toString()).append(':').append(the_sig.toString());
    return vSB.toString();
  }
}

/*
 * A predicate paired with an optional PredSignature. The signature constructor takes the arity
 * from it, so a variable-arity signature gives arity -100. Type accessors and setType delegate to
 * the signature and need it set first.
 */
package com.kb.logic;

public class TypedPredicate extends Predicate implements TypedFunctor{

  private PredSignature the_sig;

  public TypedPredicate(String name, int arity){
    super(name, arity);
    the_sig = null;
  }

  public TypedPredicate(String name, PredSignature sig){
    super(name, sig.arity());
    the_sig = sig;
  }

  public Signature getSignature(){
    return the_sig;
  }
  public PredSignature getPredSig(){
    return the_sig;
  }
  public void setSignature(Signature sig){
    the_sig = (PredSignature) sig;
  }
  public Type argType(int index){
    return the_sig.argType(index);
  }

  public Type[] argTypes(int index){
    return the_sig.argTypes(index);
  }

  public void setType(Type type, int pos){
    // Positions are 1-based, and the whole type list at that position is replaced by this single
    // type.
    getSignature().setArgTypes(pos, new Type[]{type});
  }

  /** assigns to the set of types to this position */
  public void setType(Type[] types, int pos){
    getSignature().setArgTypes(pos, types);
  }
  public String sigString(){
    // Without a signature only name/arity is printed; otherwise the name is followed by a colon
    // and the signature's type lists.
    if (the_sig == null) return descString();
    StringBuffer vSB = new StringBuffer(75);
    vSB.append(toString()).append(':').append(the_sig.toString());
    return vSB.toString();
  }
}

package com.kb.logic;

/**
 * An interface for functors/functions whose types (return and arguments) have
 * been resolved.
 */
public interface TypedFunctor extends Functor{

  /**
   * Both shown implementations start with a null signature when built from name and arity.
   */
  public Signature getSignature();
  public void setSignature(Signature sig);

  public Type argType(int index);

  public Type[] argTypes(int index);

  public String sigString();

}

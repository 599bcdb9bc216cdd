/*
 * A typed predicate that is itself usable as a type. The copy constructor takes the source's
 * signature object and, when present, its mode.
 */
package com.kb.logic;

import com.kb.logic.util.Mode;

/**
 * combines the properties of predicates and type symbols.
 */
public class Type_Predicate extends TypedPredicate implements Type{

  public Type_Predicate(String name, int arity){
    super(name, arity);
  }

  public Type_Predicate(TypedPredicate pred){
    super(pred.name(), (PredSignature) pred.getSignature());
    Mode mode = pred.getMode();
    if (mode != null)
      setMode(mode);
  }

    

}

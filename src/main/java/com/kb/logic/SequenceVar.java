/*
 * A variable kind that never unifies and subsumes any expression. It is a variant only of another
 * SequenceVar, and equality also requires the superclass's equality.
 */
package com.kb.logic;

public class SequenceVar extends Variable{

  public SequenceVar(String name){super(name);}

  /** unification is always unsuccessful with these var. */
  public boolean unify(Expression expr, Subst subst){return false;}
  
  public boolean isVariant(Expression expr){
    return (expr instanceof SequenceVar);
  }
  public boolean subsumes(Expression expr){return true;}
  
  public boolean equals(Object o){
    if (o == this) return true;
    return (o instanceof SequenceVar) && super.equals(o);
  }
}

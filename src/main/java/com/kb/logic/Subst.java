package com.kb.logic;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Maps Variable to Term; a variable bound to a variable forms a chain that finalSubstFor follows.
 */
public class Subst extends Hashtable
{
  
  public Subst(){super(5);}
  
  /**
   * A second binding for the same variable replaces the first.
   */
  public void addSubst(Variable lhs, Term rhs){ put(lhs, rhs);}
    
  public void removeSubst(Variable lhs){remove(lhs);}
  
  public Term substFor(Variable lhs){return (Term)get(lhs);}

  /** @return true if this substitution is recursive.
   */
  public boolean isRecursive(){
    // Follows every key's chain; the first RecursiveSubstException marks the whole substitution as
    // recursive.
    try{
      for (Enumeration e = this.keys(); e.hasMoreElements(); )
	finalSubstFor((Variable)e.nextElement());
      return false;
    } catch (RecursiveSubstException e) {return true;}
  }

  /** attempts to cycle down to end of the variable chain to definitively
      decide what this variable substitutes for. Prevents against recursive
      substitutions by resolution chain length limitation.
  */
  public Term finalSubstFor(Variable var) throws RecursiveSubstException{
    Term sub = substFor(var);
    if (sub != null && sub instanceof Variable){
      // A chain without a cycle has at most size() links. E.g. {X=Y, Y=X}: size 2, the walk from X
      // reaches i=3 and throws.
      int maxLength = this.size();
      int i = 0;
      for (Term next = substFor((Variable)sub);
	   next != null && ++i <= maxLength;
	   next = (next instanceof Variable) ? substFor((Variable)next) : null)
	sub = next;
      if (i > maxLength) 
	throw new RecursiveSubstException("Recursive with "+var, this);	  
      // The last non-null link: a non-variable term or a variable with no binding.
      return sub;
    }
    return sub;
  }
  
  /** modifies this binding to reflect the substitutions of both bindings
   */
  public void unionSubst(Subst binding){
    // A null binding leaves this unchanged; entries from binding override existing ones for the
    // same variable.
    if (binding == null) return;
    Enumeration keys = binding.keys();
    Variable v;
    while(keys.hasMoreElements()){
      v = (Variable)keys.nextElement();
      addSubst(v, binding.substFor(v));
    }
  }

  /**
   * Hashtable.clone is shallow, so the copy shares its Variable and Term objects.
   */
  public synchronized Object clone(){return super.clone();}

  public String toString(){
    StringBuffer sb = new StringBuffer(50);
    Term t;
    Variable v;
    for (Enumeration e = keys(); e.hasMoreElements(); ){
      v = (Variable) e.nextElement();
      t = substFor(v);
      sb.append(v.toString());
      sb.append(" = ");
      // Hashtable rejects null values, so every key has a non-null term here.
      sb.append(t.toString());
      if (e.hasMoreElements()) sb.append("\n");
    }
    return sb.toString();
  }
}

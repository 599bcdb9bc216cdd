package com.kb.logic;

import java.io.Serializable;

/** exception thrown on recursive substitutions. 
    A recursive substitution is a variable which references itself either directly or indirectly.
    Such a substitution is not directly valid because terms have infinite length, but
    is often indirectly valid because they might reference an incomplete
    structure.
*/
public class RecursiveSubstException extends Exception implements Serializable{
  /**
   * The substitution in which the cycle was found, for the catcher to inspect.
   */
  private Subst the_subst;

  public RecursiveSubstException(String description, Subst subst){ 
    super(description);
    the_subst = subst;}

  public Subst getSubst(){return the_subst;}

}

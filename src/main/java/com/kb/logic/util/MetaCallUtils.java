package com.kb.logic.util;

import com.kb.logic.Literal;

import java.io.Serializable;

/** Interface for 'meta' predicate descriptions (e.g. lists) which
 *  indicate a predicate will encompass the predicates it takes 
 *  as an argument.
 */
public interface MetaCallUtils extends Serializable {

  /**
   * True when lit's predicate encompasses the predicates passed as its arguments.
   */
  public boolean isMetaCall(Literal lit);

  /** Return a list of atms in the called formulas. */
  public Literal[] getCalls(Literal lit);

}

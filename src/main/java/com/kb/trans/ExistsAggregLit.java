package com.kb.trans;

import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Variable;

import java.io.Serializable;

/**
To provide a <i>reified</i> representation of an existentially
quantified goal.
*/

public interface ExistsAggregLit extends Serializable {

  final public static String ENAME = "^";
  /**
   * EPRED is the binary ^ predicate used for the reified existential goal.
   */
  final public static Predicate EPRED = new Predicate(ENAME,2);

  public Literal getGoalLit();
  
  public Variable[] getEVars();

} // interface ExistsAggregLit

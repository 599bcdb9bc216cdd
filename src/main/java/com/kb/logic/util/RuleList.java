package com.kb.logic.util;

import com.kb.logic.Rule;

/**
 * A Rule list with Enumeration access.
 **/

public
class RuleList
  extends FormulaList
{


//// Constructors /////////////////////////////////////////////////////////////

  public RuleList(int initial_size) {
    super(initial_size);
  }

  public RuleList() {
    this(5);
  }


//// Enumeration interface methods ///////////////////////////////////////////

  public RuleEnum rules() {
    Rule[] termarray = new Rule[size()];
    return new RuleEnum((Rule[])toArray(termarray));
  }


//// RuleList interface methods ///////////////////////////////////////////

  public Rule ruleAt(int index) {
    return (Rule)formulaAt(index);
  }

  public void addRule(Rule r) {
    addFormula(r);
  }

  public Rule[] toRuleArray() {
    return (Rule[])toArray(new Rule[size()]);
  }

}// end class RuleList

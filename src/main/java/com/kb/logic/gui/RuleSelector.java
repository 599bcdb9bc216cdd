/*
 * A StructSelector whose list is a RuleDList, with shortcuts that return the selected rules from
 * that list.
 */
package com.kb.logic.gui;

import com.kb.logic.Rule;

public class RuleSelector extends StructSelector {

  public RuleSelector () {
    this(5);
  } // RuleSelector 

  public RuleSelector (int dflt) {
    this(dflt, false);
  } // RuleSelector
  
  public RuleSelector (int dflt, boolean use_dups) {
    // Every constructor here ends at the RuleDList constructor, which is what lets getRList cast
    // getSList.
    this(new RuleDList(dflt, use_dups));
  } // RuleSelector 

  public RuleSelector (RuleDList the_list) {
    super(the_list);
  } // RuleSelector 

  public RuleDList getRList () {
    return (RuleDList)getSList();
  } // getRList

  public Rule getSelectedRule () {
    return getRList().getSelectedRule();
  } // getSelectedRule

  public Rule[] getSelectedRules() {
    return getRList().getSelectedRules();
  } // getSelectedRules
  
} // RuleSelector

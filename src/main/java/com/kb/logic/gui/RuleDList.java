/*
 * Narrows FormulaDList to Rule elements by casting on the way out and delegating each call one
 * level up. Unindexed adds go at the current item count, which places them at the end.
 */
package com.kb.logic.gui;

import com.kb.logic.Expression;
import com.kb.logic.Rule;

public class RuleDList extends FormulaDList {

  public RuleDList () {
    // The default initial size is 5, the same as the parent lists.
    this(5);
  } // RuleDList 

  /**
   * Every rule in the array is added in order; amount is only the starting capacity.
   */
  public RuleDList (Rule[] rules, int amount) {
    this(amount);
    for (int i = 0 ; i < rules.length; i++) 
      addRule(rules[i]);
  } // RuleDList
  
  public RuleDList(int init_size) {
    // Passes false for use_dups.
    this(init_size, false);
  } // RuleDList

  public RuleDList(int init_size, boolean use_dups) {
    super(init_size, use_dups);
  } // RuleDList

  public void add(Rule rule) {
    addRule(rule);
  } // add

  public void addRule (Rule rule) {
    addRule(rule, getItemCount());
  } // add

  public void addRule (Rule rule, int ind) {
    addFormula(rule,ind);
  } // add
  
  public Rule getRule (int index) {
    return (Rule)getFormula(index);
  } // getRule

  public Rule getRule (Rule rule) {
    return (Rule)getFormula(rule);
  } // getRule

  public Rule getSelectedRule () {
    return (Rule)getSelectedFormula();
  } // getSelectedRule

  /**
   * Casts each selected expression to Rule. An element added as a plain Formula through an
   * inherited method makes this throw ClassCastException.
   */
  public Rule[] getSelectedRules() {
    Expression[] es;
    Rule[]       result;
    
    es     = this.getSelectedExprs();
    result = new Rule[es.length];
    for (int i = 0; i < es.length; i++) 
      result[i] = (Rule)es[i];
    return result;
  } // getSelectedRules

  /**
   * Replaces the entry at index by going through replaceFormula and then replaceStruct.
   */
  public synchronized void replaceRule(Rule rule, int index) {
    replaceFormula(rule,index);
  } // replaceRule

} // RuleDList

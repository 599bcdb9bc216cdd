/*
 * Gives a StructDList typed access to Formula elements. Each method forwards to the struct-level
 * method and casts the result. New formulas go at the index given by getItemCount, which appends
 * them.
 */
package com.kb.logic.gui;

import com.kb.logic.Expression;
import com.kb.logic.Formula;

public class FormulaDList extends StructDList {

  public FormulaDList () {
    // The default initial size is 5.
    this(5);
  } // FormulaDList 

  /**
   * amount sets only the initial size; every element of forms is added, however many there are.
   */
  public FormulaDList (Formula[] forms, int amount) {
    this(amount);
    for (int i = 0 ; i < forms.length; i++) 
      addFormula(forms[i]);
  } // FormulaDList
  
  public FormulaDList(int init_size) {
    // Passes false for use_dups.
    this(init_size, false);
  } // FormulaDList

  public FormulaDList(int init_size, boolean use_dups) {
    super(init_size, use_dups);
  } // FormulaDList

  public void add (Formula form) {
    addFormula(form);
  } // add 

  public void addFormula (Formula form) {
    addFormula(form, getItemCount());
  } // add

  public void addFormula (Formula form, int ind) {
    addStruct(form,ind);
  } // add
  
  public Formula getFormula (int index) {
    return (Formula)getStruct(index);
  } // getFormula

  public Formula getFormula (Formula form) {
    return (Formula)getStruct(form);
  } // getFormula

  public Formula getSelectedFormula() {
    return (Formula)getSelectedStruct();
  } // getSelectedFormula

  /**
   * Builds a fresh Formula array from the selected expressions. A selected element that is not a
   * Formula makes the cast throw ClassCastException.
   */
  public Formula[] getSelectedFormulas() {
    Expression[] es;
    Formula[] result;
    
    es     = this.getSelectedExprs();
    result = new Formula[es.length];
    for (int i = 0; i < es.length; i++) 
      result[i] = (Formula)es[i];
    return result;
  } // getSelectedFormulas

  /**
   * Synchronized like the replace methods it delegates through, down to replaceStruct.
   */
  public synchronized void replaceFormula(Formula form, int index) {
    replaceStruct(form, index);
  } // replaceFormula

} // FormulaDList

/*
 * Gives ExprDList typed access to Struct elements. Add methods cast to Expression and put the
 * element at the given index, or at getItemCount when no index is given, which appends. Getters
 * cast results back to Struct.
 */
package com.kb.logic.gui;

import com.kb.logic.Expression;
import com.kb.logic.Struct;

public class StructDList extends ExprDList {
 
  public StructDList () {
    // The default initial size is 5.
    this(5);
  } // StructDList 

  /**
   * Adds every element of structs in array order; amount only sizes the list at the start.
   */
  public StructDList (Struct[] structs, int amount) {
    this(amount);
    for (int i = 0; i < structs.length; i++)
      add(structs[i]);
  } // StructDList

  public StructDList(int init_size) {
    // Passes false for use_dups.
    this(init_size, false);
  } // StructDList
  
  public StructDList(int init_size, boolean use_dups) {
    super(init_size, use_dups);
  } // StructDList

  public void add (Struct str) {
    addStruct(str);
  } // add

  public void addStruct (Struct str) {
    addStruct(str, getItemCount());
  } // add

  public void addStruct (Struct str, int ind) {
    addExpr((Expression)str,ind);
  } // add
  
  public Struct getStruct (int index) {
    return (Struct)getExpr(index);
  } // getStruct

  public Struct getStruct (Struct str) {
    return (Struct)getExpr(str);
  } // getStruct

  public Struct getSelectedStruct () {
    return (Struct)getSelectedExpr();
  } // getSelectedStruct

  /**
   * Copies the selected expressions into a new Struct array of the same length; an empty selection
   * gives an empty array.
   */
  public Struct[] getSelectedStructs() {
    Expression[] es;
    Struct[]     result;
    
    es     = getSelectedExprs();
    result = new Struct[es.length];
    for (int i = 0; i < es.length; i++) 
      result[i] = (Struct)es[i];
    return result;
  } // getSelectedStructs

  /**
   * Synchronized, so concurrent replacements through this method run one at a time on the same
   * list.
   */
  public synchronized void replaceStruct(Struct str, int index) {
    replaceExpr(str,index);
  } // replaceStruct

} // StructDList

/*
 * An ExprSelector built on a StructDList that hands selection queries on to that list with Struct
 * types; the shorter constructors default to 5 minimum entries and show_the_struct false.
 */
package com.kb.logic.gui;

import com.kb.logic.Struct;

public
class StructSelector
  extends ExprSelector
{


  public StructSelector() {
    this( 5);
  }

  public StructSelector(int min_num_entries) {
    this(min_num_entries, false);
  }

  public StructSelector(int min_num_entries,
                        boolean show_the_struct)
  {
    this( new StructDList( min_num_entries, show_the_struct));
  }

  public StructSelector(StructDList slist)
  {
    super(slist);
  }

  public StructDList getSList() {
    // The cast holds because every constructor ends by passing a StructDList to super.
    return (StructDList)getEList();
  }

//// Data access methods //////////////////////////////////////////////////////

  public Struct getSelectedStruct() {
    return getSList().getSelectedStruct();
  }

  public Struct[] getSelectedStructs() {
    return getSList().getSelectedStructs();
  }

}// end class StructSelector

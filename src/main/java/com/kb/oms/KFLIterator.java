/*
 * Walks a fixed array of KFL Structures copied from a list, with an optional parallel array of
 * line numbers. A single cursor serves both nextKFL and lineNumber, so lineNumber gives the line
 * of the expression that nextKFL will return next. reset rewinds the cursor over the same data.
 */
package com.kb.oms;

import com.kb.xsb.Structure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
  * A source of KFL exprs.
  *
  * 
  */

public class KFLIterator implements Iterator {

  private Structure[] the_kfl;
  private int[] the_lns;   // line numbers
  private int cur;

  public KFLIterator(ArrayList data, ArrayList the_lns) {
    the_kfl = new Structure[ data.size() ];
    data.toArray(the_kfl);
    cur = 0;
    // A null or empty line list means no line numbers; a list of any other length must match the
    // expression count, or an Error is thrown.
    if ((the_lns != null) && the_lns.size() != 0) {
      int tlen = the_lns.size();
      if (tlen != 0 && tlen != data.size() )
	throw new Error("Number of KFL expressions is different than num of line numbers");
      else {
	this.the_lns = new int[tlen];
	for (int i = 0 ; i < tlen; ++i)
	  this.the_lns[i] = ((Integer)the_lns.get(i)).intValue();
      }
    }
    else
      this.the_lns = null;
  }

  public void remove() { throw new UnsupportedOperationException(); }

  public boolean hasNext() { return cur < the_kfl.length; }

  public Object next() { return nextKFL(); }

  public Structure nextKFL() { 
    if (cur >= the_kfl.length)
      throw new NoSuchElementException("No more KFL in iterator.");
    return the_kfl[cur++]; 
}

  public boolean hasLineNumbers() {  return the_lns != null && the_lns.length > 0; }

  public int lineNumber() {
    if (the_lns == null)
      return -1;
    else {
      if (cur >= the_lns.length)
	throw new NoSuchElementException("No more in interator.");
      // After two nextKFL calls cur is 2, so this returns the line of the third expression; once
      // all are consumed it throws.
      return the_lns[cur];
    }
  }

  public void reset() { cur = 0; }
}

/*
 * Literal over a KBWIPred with 1-based accessors and setters for its start and end arguments, plus
 * the trailing call arguments.
 */
package com.kb.trans;

import com.kb.logic.Literal;
import com.kb.logic.Term;
import com.kb.logic.util.TermList;

public class KBWILit extends Literal implements BuiltIn {

  // args: start, end, then the negated call's args

  public KBWILit(KBWIPred pred, Term[] terms) {
    super(pred, terms);
  }
  
  public Term startArg() {
    return argAt(1);
  }

  public Term endArg() {
    return argAt(2);
  }
  
  /**
   * Collects arguments 3 through the end; a literal of length 2 yields an empty array.
   */
  public Term[] negArgs() {
    TermList neg_args = new TermList();
    int len = length();
    for (int i = 3; i <= len; i++)
      neg_args.addTerm(argAt(i));
    return neg_args.toTermArray();
  }

  /**
   * Changes this literal in place; the base rule in KBPiecesRule depends on this.
   */
  public void replaceStartArg(Term term) {
    this.replaceArgAt(term, 1);
  }
  
  public void replaceEndArg(Term term) {
    this.replaceArgAt(term, 2);
  }
}

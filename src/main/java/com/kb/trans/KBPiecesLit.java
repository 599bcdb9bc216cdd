/*
 * Literal over a KBPiecesPred with 1-based accessors for its four leading arguments and for the
 * trailing ones.
 */
package com.kb.trans;

import com.kb.logic.Literal;
import com.kb.logic.Term;
import com.kb.logic.util.TermList;

public class KBPiecesLit extends Literal implements BuiltIn {

  // args: start, end, piece start, piece end, then the negated call's args

  public KBPiecesLit(KBPiecesPred pred, Term[] terms) {
    super(pred, terms);
  }
  
  public Term startArg() {
    return argAt(1);
  }

  public Term endArg() {
    return argAt(2);
  }
  
  public Term pStartArg() {
    return argAt(3);
  }

  public Term pEndArg() {
    return argAt(4);
  }

  /**
   * Copies the arguments from position 5 to the end. Length 6 returns the terms at 5 and 6; length
   * 4 returns an empty array.
   */
  public Term[] negArgs() {
    TermList neg_args = new TermList();
    int len = length();
    for (int i = 5; i <= len; i++)
      neg_args.addTerm(argAt(i));
    return neg_args.toTermArray();
  }
}

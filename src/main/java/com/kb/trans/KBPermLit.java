/*
 * Built-in literal over KBP4_PRED or KBP6_PRED, depending on whether four or six argument terms
 * are given.
 */
package com.kb.trans;

import com.kb.logic.Term;

public class KBPermLit extends BuiltInLit {

  public KBPermLit(Term a, Term b, Term c, Term d) {
    super(BuiltInPred.KBP4_PRED, new Term[]{a,b,c,d});
  }

  public KBPermLit(Term a, Term b, Term c, Term d, Term e, Term f) {
    super(BuiltInPred.KBP6_PRED, new Term[]{a,b,c,d,e,f});
  }
}

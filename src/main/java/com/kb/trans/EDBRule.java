package com.kb.trans;

import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.util.LitList;

/**
An EDBRule is an extensional definition rule: the one-to-one isomorphism rule

A rule head takes the form of R(A1,...An)
and body R^{edb}(A1,...,An)
*/

public class EDBRule extends TransRule {

  public final static String EDB_TAG = "edb tag";

  public EDBRule(Literal h, Literal b) {
    // Sets the body to exactly one literal: the EDB literal.
    super(h, new LitList(b));

    if(!(h.functor() instanceof Predicate)) {
      throw new TransError("head functor is not a pred: "+
                           h);
    }
    if(!(b.functor() instanceof EDBPred)) {
      throw new TransError("body functor is not an EDBPred: "+
                           b);
    }

    // Tags antecedent 1, so getEDBLit finds the EDB literal by tag rather than by a fixed
    // position.
    setTag(EDB_TAG,1);
    setImportance(75);
  } // constructor

  public Literal getEDBLit() {
    int pos = getPos(EDB_TAG);
    // Returns null when no antecedent carries EDB_TAG.
    if(pos == -1) {
      return null;
    } 
    return anteAt(pos);
  } // getEDBLit()

  public Predicate getThePred() {
    return headPred();
  }

  public EDBPred getEDBPred() {
    // Throws NullPointerException if getEDBLit returns null.
    return (EDBPred)getEDBLit().pred();
  }

} // class EDBRule

package com.kb.trans;

import com.kb.logic.Literal;
import com.kb.logic.Num;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Term;

/**
Signed dependency link between two terms.
<p>
NOT a Fact itself.
*/

public class DepFact extends Rule {

  final public static Predicate DF_PRED =
    new Predicate("kbdep", 3);

  final public static Num POS = new Num(1L);
  final public static Num NEG = new Num(-1L);

  public DepFact(Term ta, Term tb, boolean sign) {
    // The sign becomes the third argument. For example, DepFact(a, b, false) builds kbdep(a, b,
    // -1), and true gives 1.
    super(new Literal(DF_PRED, ta, tb, (sign ? POS : NEG)));
  }

} // class DepFact

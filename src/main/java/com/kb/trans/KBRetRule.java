/*
 * Stores a fact whose head is KBRET_PRED over a key predicate and a retractor term. toPrologSB
 * prints the key with descString. genStruct replaces the key with a name/arity indicator built
 * with the slash function and leaves the retractor unchanged.
 */
package com.kb.trans;

import com.kb.logic.Expression;
import com.kb.logic.Function;
import com.kb.logic.FunctionTerm;
import com.kb.logic.Functor;
import com.kb.logic.Literal;
import com.kb.logic.NotStructural;
import com.kb.logic.Num;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.util.LitList;

public class KBRetRule extends TransRule implements NotStructural {

  public static final Function SLASH = new Function("/", 2);
  
  public KBRetRule(Functor key_pred, Term retractor) {
    super(new Literal(BuiltInPred.KBRET_PRED, key_pred, retractor), new LitList());
  }

  /**
   * Assumes the first argument is the Functor given to the constructor; the closing period is
   * written only when terminate is true.
   */
  public StringBuffer toPrologSB(StringBuffer sb, String prefix, boolean terminate) {
    Struct kbret = getFact();
    Functor key_pred = (Functor) kbret.arg(1);
    Expression retractor = kbret.arg(2);

    sb.append(prefix).append(BuiltInPred.KBRET_PRED).append('(')
      .append(key_pred.descString()).append(',')
      .append(retractor.toPrologString()).append(')');
    if (terminate)
      sb.append('.');
    return sb;
  }
  
  public Struct genStruct() {
    Struct kbret = getFact();
    Functor key_pred = (Functor) kbret.arg(1);
    Term retractor = kbret.arg(2);

    // A key of arity 1 becomes /(key, 1), written key/1 in Prolog, and goes in a head-only Rule.
    FunctionTerm indicator = new FunctionTerm(SLASH, key_pred,
                                              new Num(key_pred.arity()));
    Literal head = new Literal(BuiltInPred.KBRET_PRED, indicator, retractor);
    return new Rule(head);
  }
}

/*
 * Builds a rule whose head matches any call to the given predicate and whose body is only the
 * built-in fail literal, at importance 100.
 */
package com.kb.trans;

import com.kb.logic.AnonVar;
import com.kb.logic.Literal;
import com.kb.logic.LogicError;
import com.kb.logic.Predicate;
import com.kb.logic.Term;
import com.kb.logic.util.LitList;

public class FailingRule extends TransRule {

  public FailingRule(Term head_t) {
    super(make_head(head_t), new LitList(BuiltInLit.FAIL));
    setImportance(100);
  }

  private static Literal make_head(Term head_t) {
    if (!(head_t instanceof Predicate))
      throw new LogicError("head pred is not a pred: " + head_t);
    
    Predicate head_p = (Predicate) head_t;
    int len = head_p.arity();
    // An arity of -100 means variable arity, and is rejected because the head needs a fixed number
    // of slots.
    if (len == -100)
      throw new LogicError("head pred has var arity: " + head_t);
    
    // One anonymous variable fills every slot, so arity 2 gives head p(_, _).
    Term[] args = new AnonVar[len];
    AnonVar av = new AnonVar();
    for (int i = 0; i < args.length; i++)
      args[i] = av;
    return new Literal(head_p, args);
  }
}

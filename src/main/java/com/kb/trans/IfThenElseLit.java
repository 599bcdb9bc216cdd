/*
 * Three-argument built-in literal over ITE_PRED that prints in Prolog as (Cond -> Then ; Else).
 */
package com.kb.trans;

import com.kb.logic.Literal;
import com.kb.logic.NotStructural;
import com.kb.logic.Struct;
import com.kb.logic.Term;

public class IfThenElseLit extends BuiltInLit implements NotStructural {

  public IfThenElseLit(Term cond, Term if_true, Term if_false) {
    super(BuiltInPred.ITE_PRED, cond, if_true, if_false);
  }

  public StringBuffer toPrologSB(StringBuffer sb, boolean parens_needed) {
    sb.append('(').append(arg(1).toPrologString())
      .append(" -> ").append(arg(2).toPrologString())
      .append(" ; ").append(arg(3).toPrologString()).append(')');
    return sb;
  }

  /**
   * Rebuilds the literal as OR_PRED(THEN_PRED(cond, if_true), if_false), which has the same
   * nesting as the printed form.
   */
  public Struct genStruct() {
    return new Literal(BuiltInPred.OR_PRED, 
            new Literal(BuiltInPred.THEN_PRED, arg(1), arg(2)), arg(3));
  }
}

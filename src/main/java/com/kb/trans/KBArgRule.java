/*
 * Stores a fact whose head is KBARG_PRED over a key functor, a column number and a value, and
 * renders it in two forms. toPrologSB prints the key with descString. genStruct instead replaces
 * the key with a name/arity indicator built with the slash function and wraps the new head in a
 * Rule.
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

public class KBArgRule extends TransRule implements NotStructural {

  public static final Function SLASH = new Function("/", 2);
  
  public KBArgRule(Functor key_row, int col_num, Term value) {
    super(new Literal(BuiltInPred.KBARG_PRED, key_row, new Num(col_num), value),
          new LitList());
  }

  /**
   * Reads back the head arguments and relies on the constructor's shape: argument 1 must be a
   * Functor and argument 2 a Num. The trailing period is added only when terminate is true.
   */
  public StringBuffer toPrologSB(StringBuffer sb, String prefix, boolean terminate) {
    Struct kbarg = getFact();
    Functor key_row = (Functor) kbarg.arg(1);
    Num col_num = (Num) kbarg.arg(2);
    Expression val = kbarg.arg(3);

    sb.append(prefix).append(BuiltInPred.KBARG_PRED).append('(')
      .append(key_row.descString()).append(',')
      .append(col_num.toPrologString()).append(',')
      .append(val.toPrologString()).append(')');
    if (terminate)
      sb.append('.');
    return sb;
  }
  
  public Struct genStruct() {
    Struct kbarg = getFact();
    Functor key_row = (Functor) kbarg.arg(1);
    Num col_num = (Num) kbarg.arg(2);
    Term val = kbarg.arg(3);

    // A key functor of arity 2 becomes /(key, 2), that is key/2; the column and value are kept
    // unchanged.
    FunctionTerm indicator = new FunctionTerm(SLASH, key_row,
                                              new Num(key_row.arity()));
    Literal head = new Literal(BuiltInPred.KBARG_PRED, indicator, col_num, val);
    return new Rule(head);
  }
}

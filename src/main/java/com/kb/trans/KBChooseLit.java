/*
 * Built-in literal over KBC2_PRED, KBC3_PRED or KBCD_PRED, chosen by the number of arguments and
 * the manual flag.
 */
package com.kb.trans;

import com.kb.logic.ArrayTerm;
import com.kb.logic.Term;
import com.kb.logic.Variable;

public class KBChooseLit extends BuiltInLit {

  public KBChooseLit(Term value, Term table_name) {
    super(BuiltInPred.KBC2_PRED, value, table_name);
    check_args();
  }
  
  public KBChooseLit(Term value, Term table_name, Term ch_id) {
    this(value, table_name, ch_id, false);
  }
  
  public KBChooseLit(Term value, Term table_name, Term ch_id, boolean manual) {
    // When manual is true the literal uses KBCD_PRED, otherwise KBC3_PRED; the plain
    // three-argument constructor is never manual.
    super(manual ? BuiltInPred.KBCD_PRED : BuiltInPred.KBC3_PRED,
          value, table_name, ch_id);
  }

  /**
   * Only the two-argument constructor runs this check. The value and the table name must each be a
   * Variable or an ArrayTerm, or a TransError is thrown.
   */
  private void check_args() {
    Term val = this.arg(1);
    Term table_name = this.arg(2);
    if (!(val instanceof Variable) && !(val instanceof ArrayTerm))
      throw new TransError("not a Variable nor ArrayTerm: " + val);
    if (!(table_name instanceof Variable) && !(table_name instanceof ArrayTerm))
      throw new TransError("not a Variable nor ArrayTerm: " + table_name);
  }
}

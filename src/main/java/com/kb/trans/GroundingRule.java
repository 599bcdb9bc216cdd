/*
 * Builds a rule at importance 50 whose body has one GroundLit for each free variable of the head
 * literal.
 */
package com.kb.trans;

import com.kb.logic.Literal;
import com.kb.logic.Variable;
import com.kb.logic.util.LitList;

public class GroundingRule extends TransRule {

  public GroundingRule(Literal head_lit) {
    super(head_lit, make_body_lits(head_lit));
    setImportance(50);
  }

  /**
   * A head with no free variables yields an empty body.
   */
  private static LitList make_body_lits(Literal head_lit) {
    Variable[] ff = head_lit.freeVars();
    LitList gnd_lits = new LitList(ff.length);
    for (int i = 0; i < ff.length; i++)
      gnd_lits.addLit(new GroundLit(ff[i]));
    return gnd_lits;
  }
}

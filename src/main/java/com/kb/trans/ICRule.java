/*
 * Turns a formula into a rule at importance 50. Its head is a predicate from the generator, with
 * one argument per variable in the order given. Its body is the antecedents followed by the
 * negated conclusions.
 */
package com.kb.trans;

import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Variable;
import com.kb.trans.util.ICPredGenerator;

public class ICRule extends TransRule {

  public ICRule(ICPredGenerator gen, Formula f) {
    // With no explicit order, the formula's free variables become the head arguments.
    this(gen, f, f.freeVars());
  }
  
  public ICRule(ICPredGenerator gen, Formula f, Variable[] order) {
    super(new Literal(gen.genICP(order.length), order), gen_body(f));
    setImportance(50);
  }

  /**
   * For antecedents [a, b] and conclusion [c], the body becomes [a, b, negated c], in that order.
   */
  private static Literal[] gen_body(Formula f) {
    Literal[] a = f.antecedents();
    Literal[] c = f.conclusions();
    Literal[] result = new Literal[a.length + c.length];
    System.arraycopy(a, 0, result, 0, a.length);
    int n = a.length;
    for (int i = 0; i < c.length; i++)
      result[n++] = c[i].negatedVersion();
    return result;
  }
}

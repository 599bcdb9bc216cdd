package com.kb.trans.oms;

import com.kb.logic.Formula;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Term;
import com.kb.logic.util.FormulaBank;
import com.kb.logic.util.FormulaEnum;
import com.kb.trans.util.FormulaFilter;

import java.util.ArrayList;

/** This filter returns one as its acceptance criterion - it
 * determines whether or not the formula being considered is
 * an "axiom"...
 * Important: This filter must be constructed after the "axiom"
 * assertion has been brought into the FormulaBank but before
 * it has been removed from the FormulaBank...
 *
 */
public class FilterAxiom implements FormulaFilter {

  /**
   * Functors named as argument 1 of axiom/2 facts; contains uses equals on these terms.
   */
  private final ArrayList plst;
  
  public FilterAxiom(FormulaBank fb) {
    plst = new ArrayList();
    for (FormulaEnum fe = fb.formsWithCS(new Predicate("axiom",2));
	fe.more();) {
      Formula form = fe.nextFormula();
      // Only facts whose argument 1 is a Predicate are collected; rules and other terms are
      // skipped.
      if (!form.isFact())
	continue;
      Term t1 = form.getFact().argAt(1);
      if (! (t1 instanceof Predicate))
	continue;
      plst.add(t1);
    }
  }
  
/**
 * Returns 1 for a rule whose conclusion functor was collected, else 2; the parent is not
 * consulted.
 */
public int judge(Formula f, Formula parent) {
  if (!(f instanceof Rule))
    return 2;
  Rule r = (Rule) f;
  Term t = r.conclusion().functor();
  if (plst.contains(t))
    return 1;
  return 2;
}

}

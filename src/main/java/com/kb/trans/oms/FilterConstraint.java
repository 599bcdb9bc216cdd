/*
 * Stops translation of rules that come from listed constraint entries. The constructor puts the
 * first argument of each literal's argument 1 into a set. judge looks up the parent formula's id
 * in the FormulaBank. When that id is a FunctionTerm whose first argument is in the set, judge
 * throws SkipTransException. Every other case returns 2.
 */
package com.kb.trans.oms;

import com.kb.logic.Formula;
import com.kb.logic.FunctionTerm;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.util.FormulaBank;
import com.kb.logic.util.LitList;
import com.kb.trans.SkipTransException;
import com.kb.trans.util.FormulaFilter;

import java.io.Serializable;
import java.util.Hashtable;

public class FilterConstraint implements FormulaFilter {

  private final FormulaBank fb;
  private final Hashtable ids = new Hashtable();

  public FilterConstraint(FormulaBank fb, LitList ll) {
    this.fb = fb;
    int asize = ll.size();
    for (int i = 0; i < asize; i++) {
      Struct l = ll.literalAt(i);
	  // Each literal's argument 1 must be a FunctionTerm, or this cast throws ClassCastException.
	  Term l1 = ((FunctionTerm) l.argAt(1)).argAt(1);
      ids.put(l1, l1);
    }
  }

  public int judge(final Formula f1, final Formula parent)
      throws SkipTransException {
    if (!(f1 instanceof Rule))
      return 2;
    // skip the rule if its parent's id names a listed constraint...
    final Serializable id = fb.getId(parent);
    if (!(id instanceof FunctionTerm))
      return 2;
    final Term l1 = ((FunctionTerm) id).argAt(1);
    if (ids.containsKey(l1)) {
      throw new SkipTransException();
    }
    return 2;
  }

}

/*
 * Judges a rule by the id of its parent formula. The constructor reads literals that pair an id
 * (the first argument of argument 1) with a predicate (argument 2). It fills id2p and, in reverse,
 * p2ids, where one predicate can collect several ids.
 */
package com.kb.trans.oms;

import com.kb.logic.Formula;
import com.kb.logic.FunctionTerm;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.util.FormulaBank;
import com.kb.logic.util.LitList;
import com.kb.trans.util.FormulaFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class FilterNonDef implements FormulaFilter {

  private final FormulaBank fb;
  
  private final Hashtable id2p = new Hashtable();
  private final Hashtable p2ids = new Hashtable();
  
  public FilterNonDef(FormulaBank fb, final LitList ll) {
    this.fb = fb;
    final int asize = ll.size();
    for (int i = 0; i < asize; i++) {
      Struct l = ll.literalAt(i);
	  Term l1 = ((FunctionTerm) l.argAt(1)).argAt(1);
      Term l2 = l.argAt(2);
      // A repeated id keeps only its last predicate here, while p2ids keeps every pairing.
      id2p.put(l1, l2);
      ArrayList l3 = (ArrayList) p2ids.get(l2);
      if (l3 == null) {
	l3 = new ArrayList();
	p2ids.put(l2, l3);
      }
      l3.add(l1);
    }
  }
  
public int judge(Formula f, Formula parent) {
  if (!(f instanceof Rule))
    return 2;
  Serializable id = fb.getId(parent);
  if (!(id instanceof FunctionTerm))
    return 2;
  Term l1 = ((FunctionTerm) id).argAt(1);
  final Term r = ((Rule) f).conclusion().functor();
  final Object isDef = id2p.get(l1);
  // If the parent's id is tied to a predicate other than the rule's head, the rule returns 1.
  if (isDef != null && !r.equals(isDef))
    return 1;
  // Example: head p with p2ids p→[a,b]. Parent id a gives 0 and id c gives 1. A head absent from
  // p2ids gives 2.
  final ArrayList f1 = (ArrayList) p2ids.get(r);
  if (f1 != null) {
    if (f1.contains(l1))
      return 0;
    else
      return 1;
  }
  return 2;
}

}

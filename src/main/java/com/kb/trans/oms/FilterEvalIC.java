/*
 * Accepts an ICRule (returns 1) only when the functor of every positive antecedent is among the
 * given terms, with built-ins skipped. Any other formula returns 2. The constructor stores the
 * terms in a Hashtable when there are more than ten, and in an ArrayList otherwise. matches checks
 * whichever store is non-null.
 */
package com.kb.trans.oms;

import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Rule;
import com.kb.logic.Term;
import com.kb.trans.BuiltIn;
import com.kb.trans.ICRule;
import com.kb.trans.util.FormulaFilter;

import java.util.ArrayList;
import java.util.Hashtable;

public class FilterEvalIC implements FormulaFilter {
  
  private final Hashtable fs_ht;
  private final ArrayList fs_lst;
  
  private boolean matches(Object x) {
    if (fs_ht != null)
      return fs_ht.containsKey(x);
    return fs_lst.contains(x);
  }
  
  public FilterEvalIC(final Term[] fs) {
    if (fs.length > 10) {
      fs_lst = null;
      fs_ht = new Hashtable(fs.length + 1,1.0f);
      for (int i = 0; i < fs.length; i++)
	fs_ht.put(fs[i], fs[i]);
      return;
    }
    fs_ht = null;
    fs_lst = new ArrayList();
    for (int i = 0; i < fs.length; i++)
      fs_lst.add(fs[i]);
  }
  
public int judge(Formula f, Formula parent) {
  if (!(f instanceof ICRule))
    return 2;
  Rule r = (ICRule) f;
  // Antecedents run from 1 to anteSize inclusive. Negative literals are not checked, so an ICRule
  // with only negative or built-in antecedents returns 1.
  for(int i = 1, r_asize = r.anteSize(); i <= r_asize; i++) {
	Literal l = r.anteAt(i);
	if (l.isPos()){
	  final Term f_ = l.functor();
	  // if the functor is a built-in, ignore it...
	  if (f_ instanceof BuiltIn)
	    continue;
	  if (!matches(f_))
		return 2;
	}  
  }
  return 1;
}

}

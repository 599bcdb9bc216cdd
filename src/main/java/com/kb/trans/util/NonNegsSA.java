package com.kb.trans.util;

import com.kb.logic.Formula;
import com.kb.logic.Rule;
import com.kb.logic.Term;
import com.kb.logic.depgraph.DGEdge;
import com.kb.logic.depgraph.StratAction;
import com.kb.trans.ExistsPred;
import com.kb.trans.NegPred;
import com.kb.trans.UnlessPred;

/**
 * selects the single rule in the cycle whose conclusion is
 * not a special predicate (NegPred,  UnlessPred,  ExistsPred).
 * gives up if the cycle holds a non-rule or more than one
 * such rule.
 */
public class NonNegsSA implements StratAction
{

 public String name()
  { return "Non Negs"; }
 
 /**
  * Returns the one rule whose conclusion functor is not special. Returns null if any formula is
  * not a Rule, if there are several such rules, or if there are none.
  */
 public Formula[] breakCycle( DGEdge[] constraints )
  { Formula f, save = null;
   
    for ( int i = 0;  i < constraints.length;  i++ )
     { f = constraints[i].getFormula();
       // A non-rule aborts the search at once, even after a candidate was saved.
       if ( ! (f instanceof Rule) )
        return null;
       Term t = ((Rule)f).conclusion().functor();
       if ( t instanceof NegPred  || 
            t instanceof UnlessPred  ||
            t instanceof ExistsPred )
        continue;
       // A second ordinary rule means there is no unique choice.
       if ( save != null )
        // more than one?
        return null;
       save = f;
      }
   
   if ( save != null )
    return new Formula[]{ save };
    
   return null;
  }
}

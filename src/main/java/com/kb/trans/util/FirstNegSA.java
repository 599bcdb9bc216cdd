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
 * attempts to find first negated rule which is not one of the
 * special rules introduced by KB translations.
 */
public class FirstNegSA implements StratAction
{

 public String name()
  { return "First Neg Ante"; }
 
 /**
  * Returns the first formula in cycle order that has a negated antecedent and is not a special
  * rule. Returns null when no formula qualifies.
  */
 public Formula[] breakCycle( DGEdge[] constraints )
  {
   Formula f = null;
   
   for ( int i = 0;  i < constraints.length;  i++ )
    { f = constraints[i].getFormula();
      // Only formulas with at least one negated antecedent are candidates.
      if ( f.negAnteSize() <= 0 )
       continue;
      
      if ( ! del_except(f) )
       return new Formula[]{ f };
      }
   
   return null;
  }
  
 /**
  * returns false for all but rules with 'special' conclusions,
  * such as NegPred,  UnlessPred,  ExistsPred
  */
 private boolean del_except( Formula f )
  { Term t;
 
    // A formula that is not a Rule never counts as special, so it stays a candidate.
    if ( ! (f instanceof Rule) )
     return false;
    else
     t = ((Rule)f).conclusion().functor();
     
    if ( t instanceof NegPred  || 
         t instanceof UnlessPred  ||
         t instanceof ExistsPred )
     return true;
   else
    return false;
  }
  
}

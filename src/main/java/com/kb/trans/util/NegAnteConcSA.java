package com.kb.trans.util;

import com.kb.logic.Formula;
import com.kb.logic.Rule;
import com.kb.logic.Term;
import com.kb.logic.depgraph.DGEdge;
import com.kb.logic.depgraph.StratAction;
import com.kb.trans.ExistsPred;
import com.kb.trans.NegPred;
import com.kb.trans.UnlessPred;

import java.util.Hashtable;

/**
 * looks for rules of the form  a :- lits,  not b.  where
 * b is one of the possible conclusions of a negated rule 
 * in the cycle.
 */
public class NegAnteConcSA implements StratAction {

 public NegAnteConcSA( ) { }

 public String name()
  { return "Neg Ante and Conc"; }
  
 /**
  * Returns the first non-special formula whose edge starts at the destination of some negative
  * edge in the cycle, or null if there is none.
  */
 public Formula[] breakCycle( DGEdge[] constraints )
  {
// collect the actual predicates concluded in negated rules
    Object co = new Object();
    // The table serves only as a set of vertices; every value is the same placeholder object.
    Hashtable ht = new Hashtable( constraints.length );
    
    for ( int i = 0;  i < constraints.length;  i++ )
     { if ( constraints[i].isNeg() )
        ht.put( constraints[i].dst(), co ); }
    
// search for non-except rule with one of these predicates
// in its antecedent
    for ( int i = 0;  i < constraints.length;  i++ )
     { if ( del_except(constraints[i].getFormula()) )
        continue;
      else
       if ( ht.containsKey(constraints[i].src()) )
        return new Formula[]{ constraints[i].getFormula() };
     }
    
    return null;
   }
  
 /**
  * returns false for all but rules with 'special' conclusions,
  * such as NegPred,  UnlessPred,  ExistsPred
  */
 private boolean del_except( Formula f )
  { Term t;
 
    // A formula that is not a Rule counts as non-special and can be chosen.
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

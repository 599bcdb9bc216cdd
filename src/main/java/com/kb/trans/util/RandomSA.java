package com.kb.trans.util;

import com.kb.logic.Formula;
import com.kb.logic.Rule;
import com.kb.logic.Term;
import com.kb.logic.depgraph.DGEdge;
import com.kb.logic.depgraph.StratAction;
import com.kb.trans.ExistsPred;
import com.kb.trans.NegPred;
import com.kb.trans.UnlessPred;
import com.kb.util.Random;

import java.util.ArrayList;

/**
 * just selects a random edge from the cycle,  preferring
 * edges whose formula is not one of the special rules.
 */
public class RandomSA implements StratAction
{
 public RandomSA( ) { }

 public String name()
  { return "Random"; } 
 
 /**
  * Picks among the non-special formulas. When all formulas or none are special, the whole cycle is
  * the pool.
  */
 public Formula[] breakCycle( DGEdge[] constraints )
  { ArrayList al = new ArrayList(constraints.length*2);
    for ( int i = 0;  i < constraints.length;  i++ )
     { if ( ! del_except(constraints[i].getFormula()) )
        al.add(constraints[i]); }
    DGEdge[] choices = null;
    // try to get non-special rule
    if ( al.isEmpty() || al.size() == constraints.length )
     choices = constraints;
    else
     choices = (DGEdge[])( al.toArray( new DGEdge[al.size()] ) );
    
    int choice = Random.integer( 0, choices.length -1 );
    
    return new Formula[]{ choices[choice].getFormula() };
  }
 
 /**
  * returns false for all but rules with 'special' conclusions,
  * such as NegPred,  UnlessPred,  ExistsPred
  */
 private boolean del_except( Formula f )
  { Term t;
 
    // A formula that is not a Rule counts as non-special.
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

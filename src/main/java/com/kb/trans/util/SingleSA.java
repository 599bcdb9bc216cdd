package com.kb.trans.util;

import com.kb.logic.Formula;
import com.kb.logic.depgraph.DGEdge;
import com.kb.logic.depgraph.StratAction;

/**
 * this strata action tries to find a cycle which is simply
 * a single formula (duplicated an arbitrary number of times).
 */
public class SingleSA implements StratAction
{
  public SingleSA() { }
  
  public String name()
   { return "Single Formula Cycle"; }
  
  public Formula[] breakCycle( DGEdge[] constraints )
   { if ( constraints == null  ||  constraints.length == 0 )
      return null;
      Formula f = constraints[0].getFormula();
      // Compared by identity, so equal but distinct formula objects make the cycle not a single
      // formula.
      for ( int i = 1;  i < constraints.length;  i++ )
       if ( constraints[i].getFormula() != f )
        return null;
      Formula[] retval = new Formula[]{ f };
      return(retval);
    }
   
}

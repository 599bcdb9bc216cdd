package com.kb.trans.util;

import com.kb.logic.Predicate;
import com.kb.logic.util.Mode;
import com.kb.trans.TablePred;

/**
 * simple implementation of mode pruning.  restricts
 * (table,aom) to ones where arg1 is bound.
 */
public class PrefModes1 implements PrefModes
{

 public PrefModes1( )
  { }

 /**
  * For predicates other than TablePred, only whether argument 1 is bound matters.
  */
 public boolean prefered( Predicate lupto,  Mode lupby )
  { if ( lupto instanceof TablePred )
     return(test_tp((TablePred)lupto,lupby));
    else
     return(lupby.isBound(1));
  }
  
 /**
  * Argument 1 must be bound, and every position from 2 to the arity that is flagged origPos must
  * be free.
  */
 private boolean test_tp( TablePred tp, Mode aom )
  { if ( ! aom.isBound(1) )
     return false;
    else
     { int ar = tp.arity();
       // check that the original positions are free
       for ( int i = 2;  i <= ar;  i++ )
        if ( tp.origPos(i)  &&  ! aom.isFree(i) )
         return false;
     }
   
    return true;
  }
}

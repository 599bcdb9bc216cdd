package com.kb.trans.util;

import com.kb.logic.Predicate;
import com.kb.logic.util.ConstSymbolTable;
import com.kb.trans.LayerPred;

/**
 * rename functor by appending '_' and the first number,
 * counting up from 1,  for which T holds no predicate of
 * that name and arity.
 */
public class LayerPredGen_OneUp implements LayerPredGenerator
{
  private ConstSymbolTable stable;
  
// if false,  generated LPs won't be added to T
  private boolean add_gend = true;

  public LayerPredGen_OneUp( ConstSymbolTable t )
   { stable = t; }
   
  public void addGenerated( boolean one_or_the_other )
   { add_gend = one_or_the_other; }

  public ConstSymbolTable getSTable()
   { return(stable); }
   
  /**
   * Synchronized so that two callers cannot both find the same name free before either inserts it.
   * Example: for p of arity 2 with p_1 taken, the result is p_2.
   */
  public synchronized LayerPred genLP( Predicate lpr )
   { int ar = lpr.arity();
     String cand_name = lpr.name();
     // This is the index just after the '_', where each attempt's number is rewritten.
     int start_len = cand_name.length() +1;
     StringBuffer sb = new StringBuffer(50).append( cand_name )
          .append('_');
     int ntries = 1;
     
     // The first try is always 1, so the unsuffixed name is never returned even when it is free.
     while ( stable.containsPred( cand_name=sb.replace(start_len,sb.length(),
              Integer.toString(ntries++)).toString(), ar ) );
     
     LayerPred new_lp = new LayerPred( cand_name, lpr );
     // When add_gend is false the name is not reserved, so a later call can return the same name.
     if ( add_gend )
      stable.replacePred(new_lp);
     
     return(new_lp);
   }

}

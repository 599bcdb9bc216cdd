/*
 * Searches terms, expressions and literals for function terms whose functor isSKF accepts, with
 * subclasses defining isSKF. hasSKFTerm walks a Struct recursively, checking the Struct itself,
 * its functor and each argument; isSKFLiteral simply delegates to it.
 */
package com.kb.trans.util;

import com.kb.logic.Expression;
import com.kb.logic.Function;
import com.kb.logic.FunctionTerm;
import com.kb.logic.Literal;
import com.kb.logic.Struct;
import com.kb.logic.Term;

import java.io.Serializable;

public abstract class SkolemUtils implements Serializable
{
 public abstract boolean isSKF( Function f );
 public abstract Function[] getSKFs();
 
 public final boolean isSKFTerm( Term t )
  { if ( ! (t instanceof FunctionTerm) )
     return false;
    t = ((FunctionTerm)t).functor();
    if ( t instanceof Function )
     return(isSKF( (Function)t ));
    else
     return false;
  }

 public final boolean hasSKFTerm( Expression e )
  { if ( ! (e instanceof Struct) )
     return false;
    Struct st = (Struct)e;
    if ( isSKFTerm(st) ||  hasSKFTerm( st.functor() ) )
     return true;
    
    int ar = st.length();
    // Arguments are indexed from 1 to length() inclusive.
    for ( int i = 1;  i <= ar;  i++ )
     if ( hasSKFTerm( st.argAt(i) ) )
      return true;
    
    return false;
   }

 public final boolean isSKFLiteral( Literal l )
  { return(hasSKFTerm(l)); }
}

/*
 * Adds to FunctorGenerator a method producing a NegPred from an int.
 */
package com.kb.trans.util;

import com.kb.trans.NegPred;

public interface NegPredGenerator extends FunctorGenerator
{ public NegPred genNP( int number );
}

package com.kb.trans.util;

import com.kb.trans.ICPred;

/**
 * interface specification for objects which generate ICPreds
 * based on a int index.
 */
public interface ICPredGenerator extends FunctorGenerator
{

 /**
  * Returns the ICPred for the given integer index.
  */
 public ICPred genICP( int number );
 
}

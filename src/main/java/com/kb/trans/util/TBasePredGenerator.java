package com.kb.trans.util;

import com.kb.logic.Predicate;
import com.kb.trans.TBasePred;

import java.io.Serializable;

/**
 * interface for generating TBasePred symbols from a 
 * predicate (or arity A).
 */
public interface TBasePredGenerator extends Serializable
{
 /**
  * Produces a TBasePred symbol derived from from_p.
  */
 public TBasePred genTBP( Predicate from_p );

}

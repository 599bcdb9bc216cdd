package com.kb.trans.util;

import com.kb.logic.Term;

/**
 * interface for (evalute predicate,  return boolean)
 * tests applied to functors
 */
public interface FunctorTest {
 
 /**
  * Applies the test to the functor t and returns the result.
  */
 public boolean test( Term t );
}

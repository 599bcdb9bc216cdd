package com.kb.trans.util;

import com.kb.logic.Predicate;

import java.io.Serializable;

/**
 * interface for the definition of predicate tests.
 */
public interface PredTest extends Serializable
{

 /**
  * Returns whether p passes the test.
  */
 public boolean test( Predicate p );

}

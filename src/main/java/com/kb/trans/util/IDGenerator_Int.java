package com.kb.trans.util;

import java.io.Serializable;

/**
 * generate unique (?) integer identifiers.
 */ 
public interface IDGenerator_Int extends Serializable {

 /**
  * Returns an integer identifier; whether it is unique depends on the implementation.
  */
 public int genId();

}

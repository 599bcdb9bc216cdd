package com.kb.logic;

/**
 * Marks terms that can appear as argument types in a Signature.
 */
public interface Type extends Term {


  /** return the term want it to be printed out by toPrologString */
  public String toPrologString();
}

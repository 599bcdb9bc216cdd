package com.kb.oms;

/**
  Implemented by objects that carry with them the
  dir or kfl that has a problem.
*/
public interface KFLReport {
  /**
   * Returns the dir or KFL entry that has the problem.
   */
  public Object getKFL();
}

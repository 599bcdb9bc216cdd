package com.kb.logic;

/**
 * For objects that are not Structs but can produce a corresponding Struct on request.
 */
public interface NotStructural 
{

  /** 
   *  gives an instance of the Structure associated with the
   *  NotStructural object.
   */
  public Struct genStruct();

}

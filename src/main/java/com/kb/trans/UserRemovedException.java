/*
 * A TransException holding a message and, optionally, the removed Expression; the one-argument
 * form passes null.
 */
package com.kb.trans;

import com.kb.logic.Expression;

public class UserRemovedException extends TransException{
  
  
  public UserRemovedException(String Message){
    this(Message, null);
  }
  public UserRemovedException(String Message, Expression itemRemoved){
    super(Message, itemRemoved);
  }
}

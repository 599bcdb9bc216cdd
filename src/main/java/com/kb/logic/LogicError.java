/*
 * Unchecked Error with a message, thrown for bad number text and misused literals.
 */
package com.kb.logic;

public class LogicError extends Error
{

  public LogicError(String message)	{ super(message); }



}

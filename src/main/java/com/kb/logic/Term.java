package com.kb.logic;

/**
 * interface for the general term type EXPR
 */
public interface Term extends Expression{

}

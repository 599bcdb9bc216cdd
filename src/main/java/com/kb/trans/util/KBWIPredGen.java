/*
 * Serializable factory that produces a KBWIPred from an int and a source predicate.
 */
package com.kb.trans.util;

import com.kb.logic.Predicate;
import com.kb.trans.KBWIPred;

import java.io.Serializable;

/**
 * generator for KBWIPred symbols.
 */
public interface KBWIPredGen extends Serializable
{
 public KBWIPred genKBWP( int number,  Predicate source );
}

package com.kb.trans.util;

import com.kb.logic.ConstSymbol;

import java.io.Serializable;

/**
 * interface specification for objects which will (statefully)
 * generate 'like' symbols.  For instance,  an impl class
 * might generate KBPred(s) for a given TAC.
 *
 * @param number specifies how many unique symbols should have
 *  been created so far.
 *
 */
public interface FunctorGenerator extends Serializable
{ public ConstSymbol generate( int number ); }

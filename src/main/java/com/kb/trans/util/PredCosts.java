package com.kb.trans.util;

import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.util.Mode;
import com.kb.logic.util.VarList;

import java.io.Serializable;

/**
 * provides an interface for mapping (f,aom,q) triples
 * to a (positive) double value representing the 'cost'
 * of processing this literal in this mode.  Should return 
 * the constant NONE for cases that are definitely not
 * permitted under the adornments in aom.  Indicates one form
 * of grounding analysis.
 */
public interface PredCosts extends Serializable {

 /**
  * Any negative result forbids the mode; NONE is one such value.
  */
 public static final double NONE = -10000.0;
 
/**
 * returns a double value,  negative values are interpreted as
 * cases where the mode aom may not be used.  Large positive
 * values should be interpreted as a high cost (or low 
 * benefit) to the choice of aom.  lit contains the literal
 * that doing a lookup upon if on the line we're applying 
 * aom to.  This is only used in cases where the functor
 * f is a multivariate map.  vl contains the vars thought
 * to be previously ground (relative to a pre-ordering 
 * of literals).
 */
 public double cost( Predicate f,  Mode aom,  
                     Literal lit,  VarList vl );
}

package com.kb.trans.util;

import com.kb.logic.Predicate;
import com.kb.trans.LayerPred;

import java.io.Serializable;

/**
 * generate and keep track of new LayerPred symbols.
 */
public interface LayerPredGenerator extends Serializable
{
 /**
  * Returns a LayerPred derived from src_pred; repeated calls for one predicate may give different
  * names.
  */
 public LayerPred genLP( Predicate src_pred );
}

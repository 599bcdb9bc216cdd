package com.kb.trans.util;

import com.kb.logic.Predicate;
import com.kb.trans.KBEDBPred;

import java.io.Serializable;

/**
 * define functionality for a generator of KBEDBPred symbols
 */
public interface KBEDBPredGenerator extends Serializable
{
 /**
  * Produces a KBEDBPred symbol derived from src_pred.
  */
 public KBEDBPred genKBEDBPred( Predicate src_pred );

}

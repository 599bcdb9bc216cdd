package com.kb.trans.util;

import com.kb.logic.Formula;
import com.kb.trans.SkipTransException;

import java.io.Serializable;

/**
 * defines a binary 'judgement' on a pair of Formulas
 *
 * KEEP_IT means all constraints & rule should be kept 
 * intact,  DISCARD means this formula can be deleted,  
 * and UNKNOWN means the formula may still have terms
 * not in T,  so a specific check is needed.
 */
public interface FormulaFilter extends Serializable {

 /**
  * The three judgements are the distinct values 0, 1 and 2.
  */
 public static final int KEEP_IT = 0;
 public static final int DISCARD = 1;
 public static final int UNKNOWN = 2;
 
 
 /**
  * Returns one of KEEP_IT, DISCARD or UNKNOWN, or throws SkipTransException instead.
  */
 public int judge( Formula candidate,  Formula cand_con )
  throws SkipTransException;
}

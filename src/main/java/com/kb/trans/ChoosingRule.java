/*
 * Rule whose head functor must be a KBCHPred, or the constructor throws TransError; a valid rule
 * gets importance 75.
 */
package com.kb.trans;

import com.kb.logic.Literal;
import com.kb.logic.util.LitList;

public class ChoosingRule extends TransRule {
  // no special tags

  public ChoosingRule(Literal h, LitList b) {
    super(h,b);

    if(!(h.functor() instanceof KBCHPred)) {
      throw new TransError("head pred not a KBCHPred: "+
			   h);
    }

    setImportance(75);
  } // constructor

} // class ChoosingRule

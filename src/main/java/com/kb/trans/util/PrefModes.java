package com.kb.trans.util;

import com.kb.logic.Predicate;
import com.kb.logic.util.Mode;

import java.io.Serializable;

/**
 * specifies an interface for (functor,mode) comparison
 * tests.
 */
public interface PrefModes extends Serializable
{
 /**
  * Returns true when looking up lupto with mode lupby is preferred.
  */
 public boolean prefered( Predicate lupto,  Mode lupby );
}

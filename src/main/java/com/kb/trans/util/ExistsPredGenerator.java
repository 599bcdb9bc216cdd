package com.kb.trans.util;

import com.kb.trans.ExistsPred;

/**
 * Adds an arity-indexed ExistsPred factory to the FunctorGenerator contract.
 */
public interface ExistsPredGenerator extends FunctorGenerator {

	/**
	 * Returns the ExistsPred function symbol of given arity.
	 */
	public ExistsPred genEP(int n);

}

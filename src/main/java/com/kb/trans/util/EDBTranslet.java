package com.kb.trans.util;

import com.kb.logic.Literal;
import com.kb.trans.SkipTransException;
import com.kb.trans.proc.EDBTrans;

import java.io.Serializable;

/**
 * Implements a translet: does a simple translation from an input EDB literal to
 * an output literal.
 * 
 */

public abstract class EDBTranslet implements Serializable {

	/**
	 * Translates an EDB selection.
	 * 
	 * Precondition: Literal l is an e-literal (positive EDB literal). EDBTrans
	 * etr is where all the translated preds are bookkeped. Must not be null.
	 */
		public abstract Literal trans(Literal l, EDBTrans etr)
	    throws SkipTransException;

	/** Skip current translation. Cause an exception anyway */
	public void skip() throws SkipTransException {
		// Uses an empty message.
		skip("");
	}

	/** Skip current translation for a given reason. Cause an exception anyway */
	public void skip(String msg) throws SkipTransException {
		// Always throws and never returns normally. Implementations of trans call it to abandon
		// the current literal, and the SkipTransException reaches whoever called trans.
		throw new SkipTransException(msg);
	}
}

package com.kb.trans.util;

import com.kb.logic.Predicate;
import com.kb.logic.Term;
import com.kb.trans.ENLit;

import java.io.Serializable;

/**
 * ENLitGenerator interface serves as a factory that generates ENLit by a given
 * EDBLit.
 * 
 */
public interface ENLitGenerator extends Serializable {

	/**
	 * returns the EN literal given a EDB literal
	 */
	public ENLit genENLit(Predicate pred, Term term1, Term term2);
}

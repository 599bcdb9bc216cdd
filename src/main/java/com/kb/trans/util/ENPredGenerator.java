package com.kb.trans.util;

import com.kb.trans.EDBPred;
import com.kb.trans.ENPred;

import java.io.Serializable;

/**
 * ENPredGenerator interface serves as a factory that generates ENpred by a
 * given EDBLit.
 * 
 */
public interface ENPredGenerator extends Serializable {

	/**
	 * returns the ENpred par by a given EDBLit
	 */
	public ENPred genENPred(EDBPred pred);

}

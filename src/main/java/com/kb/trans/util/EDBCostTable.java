/*
 * Stores EDBCost records in a Hashtable keyed by their predicate and answers per-mode cost
 * lookups, returning -1 answers or EDBCost.NONE chances when the predicate has no record.
 */
package com.kb.trans.util;

import com.kb.logic.util.Mode;
import com.kb.trans.EDBPred;

import java.util.Hashtable;

/**
 * A Map from EDBPreds to EDBCosts.
 * 
 */
public class EDBCostTable extends Hashtable {

	public EDBCostTable(int i) {
		super(i);
	}

	public Object add(EDBCost i) {
		System.out.println("EDBCostTable.add: " + i.getPred());
		// Hashtable.put replaces any earlier record for the same predicate and returns it, or null
		// if there was none.
		return put(i.getPred(), i);
	}

	public EDBCost getEDBCost(EDBPred p) {
		return (EDBCost) get(p);
	}

	public int getAnswers(EDBPred p, Mode md) { // -1 if unknown
		EDBCost edbcst = (EDBCost) get(p);
		return (edbcst != null) ? edbcst.answers(md) : -1;
	}

	public double getChances(EDBPred p, Mode md) { // NONE if unknown
		EDBCost edbcst = (EDBCost) get(p);
		return (edbcst != null) ? edbcst.chances(md) : EDBCost.NONE;
	}

}

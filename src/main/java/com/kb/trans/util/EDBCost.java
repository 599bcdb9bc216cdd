package com.kb.trans.util;

import com.kb.logic.Predicate;
import com.kb.logic.util.Mode;
import com.kb.trans.TransPred;
import com.kb.util.ArrayUtils;

import java.io.Serializable;

/**
 * EDBCost associates with each predicate a set of costs with input-output
 * modes.
 * 
 */
public class EDBCost implements Serializable {

	private Predicate the_p;
	/**
	 * the_bpats, the_ans and the_cha are parallel arrays: index i of each describes the same mode.
	 */
	private Mode[] the_bpats;
	private int[] the_ans;
	private double[] the_cha;

	/**
	 * Sentinel returned by chances when the mode is not recorded. It is negative, so it cannot be
	 * mistaken for a real chance value.
	 */
	public static final double NONE = -10000.0;
	private static Object[] F_or_A = new Object[] { "f", "a" };
	private static Object[] B_or_A = new Object[] { "b", "a" };

	public EDBCost(Predicate p, int ans, double cha) {
		the_p = p;

		int[] tf_pos = TransPred.getNewPos(p);
		// One mode is built per pattern over the predicate's arity. The positions come from
		// TransPred.getNewPos.
		the_bpats = Mode.patterns(p.arity(), tf_pos, "a");

		the_ans = new int[the_bpats.length];
		the_cha = new double[the_bpats.length];

		for (int i = 0; i < the_bpats.length; i++) {
			// These are modes whose codes are f and a. Answers are squared as a penalty: ans=10
			// gives 100, with chances 1.0. Squaring overflows int for ans above 46340.
			if (the_bpats[i].isCodes(EDBCost.F_or_A)) {
				the_ans[i] = ans * ans; // heavy penalty for full access
				the_cha[i] = 1.0;
			} else if (the_bpats[i].isCodes(EDBCost.B_or_A)) {
				// Modes with codes b and a get one answer and squared chances, so cha=0.5 gives
				// 0.25.
				the_ans[i] = 1;
				the_cha[i] = cha * cha;
			} else {
				the_ans[i] = ans;
				the_cha[i] = cha;
			}
		}
	}

	/**
	 * The arrays are stored as given, not copied, so later changes by the caller show through.
	 * They must all have the same length as mds.
	 */
	public EDBCost(Predicate p, Mode[] mds, int[] ans, double[] cha) {
		the_p = p;
		the_bpats = mds;
		the_ans = ans;
		the_cha = cha;
	}

	// Operations

	public int numOfModes() {
		return the_bpats.length;
	}

	public com.kb.util.Enum modes() {
		return new com.kb.util.Enum(the_bpats);
	}

	/**
	 * Updates the record of an existing mode. Returns the updated mode, null
	 * if the mode doesn't belong to the predicate.
	 */
	public Object update(Mode md, int ans, double cha) {
		// Returns the stored mode, not the argument md, and changes costs only for modes already
		// present.
		int pidx;

		if ((pidx = ArrayUtils.indexOf(the_bpats, md)) == -1)
			return null;

		the_ans[pidx] = ans;
		the_cha[pidx] = cha;
		return the_bpats[pidx];
	}

	/**
	 * returns null if there is not such a mode. number of answers is an
	 * Integer, # of chances is a Double.
	 */
	public Object[] costs(Mode md) {
		int pidx;

		// Returns a fresh pair each call: element 0 is an Integer for answers, element 1 is a
		// Double for chances.
		if ((pidx = Mode.indexOf(the_bpats, md)) < 0)
			return null;
		else
			return new Object[] { new Integer(the_ans[pidx]),
					new Double(the_cha[pidx]) };
	}

	public Object[][] costs() {
		// Each row holds the mode, its answers as an Integer and its chances as a Double.
		Object[][] crc = new Object[the_bpats.length][3];

		for (int i = 0; i < the_bpats.length; i++) {
			crc[i][0] = the_bpats[i];
			crc[i][1] = new Integer(the_ans[i]);
			crc[i][2] = new Double(the_cha[i]);
		}

		return crc;
	}

	/** returns -1 if there is not such a mode */
	public int answers(Mode md) {
		int pidx;

		if ((pidx = Mode.indexOf(the_bpats, md)) == -1)
			return -1;
		else
			return the_ans[pidx];
	}

	/** returns NONE if there is not such a mode */
	public double chances(Mode md) {
		int pidx;

		if ((pidx = Mode.indexOf(the_bpats, md)) == -1)
			return NONE;
		else
			return the_cha[pidx];
	}

	public Predicate getPred() {
		return the_p;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer(100);
		buf.append(the_p.toString()).append(": ");
		int i = 0;
		int maxi = the_bpats.length - 1;

		// Every entry but the last ends with ';' and the last one ends with '.'.
		for (i = 0; i < maxi; i++) {
			buf.append(the_bpats[i]).append(" => ").append(the_ans[i]);
			buf.append(',').append(the_cha[i]).append(';');
		}

		buf.append(the_bpats[i]).append(" => ").append(the_ans[i]);
		buf.append(',').append(the_cha[i]).append('.');

		return buf.toString();
	}

}

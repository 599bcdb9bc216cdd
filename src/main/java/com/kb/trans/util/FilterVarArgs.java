package com.kb.trans.util;

import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.logic.util.PredList;
import com.kb.trans.TransPred;

import java.util.Hashtable;

/**
 * Filters out rules with literals that with a predicate in the argument list
 * and have all variables as its argument.
 * 
 */
public class FilterVarArgs implements FormulaFilter {

	/** predicate set to patern match */
	private PredList the_plist;

	// Lookup Hashtable for plist, if needed
	private Hashtable the_ht;

	/**
	 * If true than concs are tested. If false, than ALL literals are tested
	 */
	private boolean concs_only = false;

	/** only flattenned orig args to be tested */
	private boolean orig_only = false;

	public FilterVarArgs(PredList p) {
		the_plist = p;
		// With 10 or more predicates, a Hashtable snapshot is taken here. Predicates added to the
		// list later are then not seen by target_pred.
		if (the_plist.size() >= 10)
			build_ht();
		else
			the_ht = null; // small lists are searched directly
	}

	private void build_ht() {
		int s = the_plist.size();
		the_ht = new Hashtable(s);
		Object o;
		for (int i = 0; i < s; i++)
			the_ht.put((o = the_plist.get(i)), o);
	}

	/**
	 * Determines whether the given formula f contains a target literal with
	 * all variables as its arguments.
	 * 
	 * @return 1 if formula f contains such a literal, 2 otherwise.
	 */
	public int judge(Formula f, Formula c) {

		// Setter changes take effect on the next judge call.
		if (concs_only)
			return test_concs(f) ? 1 : 2;
		else
			// test concs & antes
			return test_both(f) ? 1 : 2;
	}

	/*
	 * does formula have all var lit in conc?
	 */
	private boolean test_concs(Formula f) {
		Literal lit;
		int clen = f.concSize();

		for (int j = 1; j <= clen; j++)
			if (target_pred((lit = f.concAt(j)).functor()) && all_vars(lit))
				return true;
		return false;
	}

	/*
	 * does formula have all var lit
	 */
	private boolean test_both(Formula f) {
		Literal lit;
		int plen = f.length();

		// Every argument of f is cast to Literal, so the formula's arguments must all be literals.
		for (int i = 1; i <= plen; i++)
			if (target_pred((lit = (Literal) f.argAt(i)).functor())
					&& all_vars(lit))
				return true;

		return false;
	}

	// is this predicate a member of predicate list?
	private boolean target_pred(Term pred) {
		return this.the_ht == null ? the_plist.contains(pred) : the_ht
				.containsKey(pred);
	}

	// is this predicate a literal with all vars as its arguments?
	private boolean all_vars(Literal l) {
		// With orig_only, a TransPred literal is checked only at its original positions. Other
		// literals are checked at every argument.
		if (orig_only && l.functor() instanceof TransPred)
			return all_vars2(l);

		// A literal with no arguments counts as all-variable.
		int len = l.length();
		for (int i = 1; i <= len; i++)
			if (!(l.argAt(i) instanceof Variable))
				return false;
		return true;
	}

	// alternative that only checks the original argument positions.
	private boolean all_vars2(Literal l) {
		TransPred tfp = (TransPred) l.functor();
		int arity = tfp.arity();
		// The loop runs over the predicate's arity. If origPos holds only for 1 and 3 of arity 3,
		// argument 2 may be bound.
		for (int i = 1; i <= arity; i++)
			if (tfp.origPos(i) && !(l.argAt(i) instanceof Variable))
				return false;
		return true;
	}

	// Config stuff
	public boolean setConcsOnly(boolean new_type) {
		boolean old_type = concs_only;
		concs_only = new_type;
		return old_type;
	}

	public boolean setOrigOnly(boolean new_type) {
		boolean old_type = orig_only;
		orig_only = new_type;
		return old_type;
	}
}

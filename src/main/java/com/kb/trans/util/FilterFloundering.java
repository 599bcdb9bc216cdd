package com.kb.trans.util;

import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Rule;
import com.kb.logic.util.VarList;

public class FilterFloundering implements FormulaFilter {

	/**
	 * Scratch lists reused and cleared on every call, so one instance must not judge two formulas
	 * at the same time.
	 */
	private VarList pvars = new VarList();
	private VarList nvars = new VarList();

	/**
	 * Returns 2 if the current formula is not a rule with negative subgoals or
	 * all the negative vars appear in the conclusion or positive literals.
	 * Returns 1, otherwise.
	 */
	public int judge(Formula f, Formula c) {

		if (!(f instanceof Rule))
			return 2;

		Rule r = (Rule) f;

		// Facts and rules with no negative subgoal always pass.
		if (r.negAnteSize() == 0)
			return 2;

		pvars.clear();
		nvars.clear();
		// Variables from the conclusion and positive subgoals form the allowed set. For p(X) :-
		// not q(Y), Y is not in that set, so the result is 1.
		r.conclusion().freeVars(pvars);
		int alen = r.anteSize();
		for (int i = 1; i <= alen; i++) {
			Literal l = r.anteAt(i);
			if (l.isPos())
				l.freeVars(pvars);
			else
				l.freeVars(nvars);
		}

		// now we have pvars and nvars, make sure all the nvars are in pvars.
		int len = nvars.size();
		for (int i = 0; i < len; i++)
			if (!pvars.contains(nvars.get(i)))
				return 1;
		return 2;
	}
}

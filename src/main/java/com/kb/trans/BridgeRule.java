package com.kb.trans;

import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Variable;
import com.kb.logic.util.MiscLogic;

/**
 * A rule that derives the parent predicate of a layered
 * predicate from the layered predicate.
 */
public class BridgeRule extends TransRule {

	/**
	 * Make the rule Parent(X1..Xn) :- Pred(X1..Xn).
	 */
	public BridgeRule(LayerPred ps) {
		// A placeholder conclusion, replaced below.
		super(Literal.FALSE_LITERAL, false);
		Predicate parent = ps.getParent();
		// Head and body share the same fresh variables, so the arguments pass through unchanged:
		// with arity 2, Parent(X1,X2) :- Pred(X1,X2).
		Variable[] vars = MiscLogic.newVars(ps.arity());
		replaceConc(new Literal(parent, vars));
		addAnte(new Literal(ps, vars));
		setImportance(75);
	}
}

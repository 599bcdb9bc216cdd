/*
 * Builds the rule that defines a translated predicate through its tabled counterpart, named after
 * it with "_t" added. The conclusion takes fresh variables. In the table call, each non-original
 * argument not tagged "t st" or "t en" is replaced by a fresh W variable and unified back
 * afterwards. When both time tags exist, their positions are checked by a TCont2Lit. getTablePred
 * finds the table predicate among the antecedents.
 */
package com.kb.trans;

import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.logic.util.LitList;
import com.kb.logic.util.MiscLogic;
import com.kb.logic.util.VarList;

/**
 * Table rule for a translated predicate.  Non-original arguments other
 * than the start and end tags are unified after the call to the
 * tabled predicate.
 */
public class TableRule extends TransRule {
    public TableRule(TransPred tcl) {
	super(make_conc(tcl), new Literal[0]);

	Struct conc = conclusion();
	Term[] args = conc.args();
	VarList vlist = new VarList();
	// Variables already in the conclusion are collected so that newVar picks names that avoid
	// them.
	conc.freeVars(vlist);
	LitList lits = new LitList(10);
	int t_st = -1; int t_en = -1;
	for (int i = 1; i <= args.length; i++) {
	    if (tcl.origPos(i)) continue;
	    if ("t st".equals(tcl.getTag(i))) t_st = i;
	    else if ("t en".equals(tcl.getTag(i))) t_en = i;
	    else {
		Variable shvar = MiscLogic.newVar("W", vlist);
		// Registering each new variable keeps the next newVar call from reusing its name.
		vlist.addVar(shvar);
		lits.addLit(new UnifyLit(args[i - 1], shvar));
		args[i - 1] = shvar;
	    }
	}
	
	int int_size = lits.size();
	// Room for the W unifications, the table call and the time check.
	ensureCapacity(int_size + 2);

	// create a table literal
	TablePred tpred =
	    new TablePred(tcl.name() + "_t", tcl);
	// The time check is added only when both a start and an end position are tagged.
	if (t_st != -1 && t_en != -1) {
	    add_tlits(t_st - 1, t_en - 1, args, vlist);
	}
	// add_tlits has already appended its literal, so inserting at 1 orders the body as table call,
	// time check, then W unifications. args now holds the fresh variables.
	insertAnteAt(new Literal(tpred, args), 1);
	
	for (int i = 0; i < int_size; i++) {
	    addAnte(lits.litAt(i));
	}
	setImportance(75);
    }
    
    private static Literal make_conc(Predicate pred) {
	return new Literal(pred, MiscLogic.newVars(pred.arity()));
    }
    
    /**
     * Indices here are 0-based. Each tagged position in args is replaced by a fresh S or E
     * variable, and the replaced terms are tied to it. With both positions present, this adds
     * TCont2Lit(S, E, oldStart, oldEnd).
     */
    private void add_tlits(int t_st, int t_en,
			   Term[] args, VarList vlist) {
	Variable stvar = null, envar = null;
	Term st = null, en = null;
	if (t_st >= 0) {
	    stvar = MiscLogic.newVar("S", vlist);
	    vlist.addVar(stvar);
	    st = args[t_st];
	    args[t_st] = stvar;
	}

	if (t_en >= 0) {
	    envar = MiscLogic.newVar("E", vlist);
	    vlist.addVar(envar);
	    en = args[t_en];
	    args[t_en] = envar;
	}

	if (t_st >= 0 && t_en >= 0) {
	    addAnte(new TCont2Lit(stvar, envar, st, en));
	} else if (t_st >= 0) {
	    addAnte(new UnifyLit(stvar, st));
	} else {
	    addAnte(new UnifyLit(envar, en));
	}
    }

    /**
     * Returns the first antecedent functor that is a TablePred, or null when there is none.
     */
    public TablePred getTablePred() {
	int asize = anteSize();
	for (int i = 1; i <= asize; i++) {
	    Term f = null;
	    if ((f = anteAt(i).functor()) instanceof TablePred) {
		return (TablePred) f;
	    }
	}
	return null;
    }
}

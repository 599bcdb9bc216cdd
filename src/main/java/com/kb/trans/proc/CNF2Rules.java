package com.kb.trans.proc;

import com.kb.logic.CNF;
import com.kb.logic.Rule;
import com.kb.logic.util.LitList;
import com.kb.logic.util.RuleList;
import com.kb.trans.ICRule;
import com.kb.trans.SkipTransException;
import com.kb.trans.TransRule;
import com.kb.trans.util.FormulaFilter;
import com.kb.trans.util.ICPredGenerator;
import com.kb.util.ArrayUtils;

import java.util.ArrayList;

/**
 * A CNF2Rules is initialized with an ICPredGenerator and can be used
 * to convert a conjunctive formula into 0..n TransRules and at most
 * one icRule.  An integrity constraint is generated from the input
 * CNF if IC generation is switched on, if its consequent (conclusion)
 * size is not equal to one (1), or if there are no associated rules.
 */
public class CNF2Rules extends TransProc {

    private CNF the_cnf;
    private ICRule the_ic;
    private final ICPredGenerator the_icpg;
    private FormulaFilter[] the_filts = new FormulaFilter[25];
    private int rf_last = -1;
    private final ArrayList icfilts = new ArrayList();
    private final RuleList the_rs = new RuleList(20);
    private boolean gen_ic = false;

    public CNF2Rules(ICPredGenerator the_icpg) {
	this.the_icpg = the_icpg;
    }

    protected final void trans() {
	// A ground fact becomes one rule with an empty body, and no integrity constraint is ever built
	// for it.
	if (the_cnf.isGroundFact()) {

	    /* convert the ground fact into a 'rule' with
	     * only a fact, no subgoals and add it to
	     * the list of rules to generate. */
	    the_rs.addRule(new TransRule(the_cnf.getFact(),
					 new LitList()));
	    return;
	}
	Rule[] cur_rules = the_cnf.ruleVariants();
	try {
	    filter_rules(cur_rules);
	} catch (SkipTransException ste) {
	    // A skip from any filter discards every rule from this CNF, including those accepted
	    // before it.
	    the_rs.clear();
	}

	// An empty rule list, including one emptied by a skip, forces an integrity constraint.
	if (gen_ic || the_cnf.concSize() != 1 || the_rs.isEmpty()) {
	    the_ic = new ICRule(the_icpg,the_cnf);
	    try {
		// Only a judgement of 1 drops the constraint; 0 or no decision from any filter keeps it.
		if (judge_ic(the_ic) == 1)
		    the_ic = null;
	    } catch (SkipTransException ste) {
		the_ic = null;
	    }
	}
    }

    /* a judgement of 1 drops the rule, 0 accepts it at once,
     * anything else defers to the next filter */
    private void filter_rules(Rule[] rs) throws SkipTransException {
	filt_lp:
	for (int i=0; i < rs.length; i++) {
	    judge_lp:
	    for (int j=0; j <= rf_last; j++) {
		switch (the_filts[j].judge(rs[i],the_cnf)) {
		    case 1:
			continue filt_lp;
		    case 0:
			break judge_lp;
		    default:
		}
	    }
	    the_rs.addRule(new TransRule(rs[i]));
	}
    }

    private int judge_ic(ICRule ic) throws SkipTransException {
	int icf_last = icfilts.size();
	for (int i=0;i<icf_last;i++) {
	    switch (((FormulaFilter) icfilts.get(i)).judge(ic,the_cnf)) {
		case 1:
		    return 1;
		case 0:
		    return 0;
		default:
	    }
	}
	// 2 means no filter decided.
	return 2;
    }

    public boolean removeFilter(FormulaFilter ff) {
	int ptr;
	// Matches by equals and removes only the first matching filter.
	for (ptr=0; ptr <= rf_last && !the_filts[ptr].equals(ff);
	     ptr++); 

	if (ptr < 0 || ptr > rf_last)
	    return false;

	if (ptr == rf_last)
	    the_filts[rf_last--] = null;
	else {
	    the_filts = (FormulaFilter[]) ArrayUtils.remove(the_filts,
							    ptr);
	    rf_last--;
	}
	return true;
    }

    public void addFilter(FormulaFilter ff) {
	// When the array is full, it grows by 25 slots.
	if (rf_last == the_filts.length-1) {
	    FormulaFilter[] expanded = 
		new FormulaFilter[the_filts.length+25];
	    System.arraycopy(the_filts,0,expanded,0,the_filts.length);
	    the_filts = expanded;
	}
	the_filts[++rf_last] = ff;
    }

    public void addICFilter(FormulaFilter ff) { icfilts.add(ff); } 

    public void removeICFilter(FormulaFilter ff) {
	icfilts.remove(ff);
    }

    public final ICRule getICRule() {
	return the_ic;
    }

    public final TransRule[] getRules() {
	TransRule[] res = new TransRule[the_rs.size()];
	the_rs.toArray(res);
	return res;
    }

    public CNF getInputCNF() { return the_cnf; }

    public final void setInputCNF(CNF cnf) {
	the_cnf = cnf;
    }

    public ICPredGenerator getICPredGenerator() { return the_icpg; }

    protected final void initialize() {
	super.initialize();
	the_ic = null; the_rs.clear();
    }

    public final void generateIC(boolean gen) { gen_ic = gen; }
}

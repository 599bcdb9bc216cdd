package com.kb.trans.proc;

import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.logic.util.FormulaBank;
import com.kb.logic.util.FormulaEnum;
import com.kb.logic.util.MiscLogic;
import com.kb.logic.util.RuleEnum;
import com.kb.logic.util.RuleList;
import com.kb.logic.util.TermEnum;
import com.kb.trans.LRTRule;
import com.kb.trans.TBasePred;
import com.kb.trans.TBaseRule;
import com.kb.trans.TransPred;
import com.kb.trans.TransRule;
import com.kb.trans.util.TBasePredGenerator;

/**
   TR2TCR is a TransProc which converts a TR and a set of 
   alternative rules in to a transitive closure rule using a
   TBasePred. it further generates the base rule relating the
   TR predicate to the TBasePred, and the alternative rules with
   their conclusions adjusted to the TBasePred
*/

public class TR2TCR extends TransProc {
    /**
       a generator for the TBasePred
    */
    private final TBasePredGenerator the_tbpg;

    /**
       the Rule representing the Transitive Relation
       for which a closure is to be computed
    */
    private Rule the_rule;

    /**
       the alternative rules whose conclusions are to be
       adjusted to the TBasePred
    */
    private Rule[] the_rules;

    
    /**
       the computed transitive closure rule
    */
    private LRTRule new_rule;

    /**
       the computed TBaseRule
    */
    private TBaseRule base_rule;

    /**
       the computed alternative rules adjusted to the new
       TBasePred

    */
    private TransRule[] new_rules;

    /**
       Ctor - Takes a TBasePredGenerator to generate the
       TBasePred for the transitive rule
    */
    public TR2TCR(TBasePredGenerator the_tbpg) {
	this.the_tbpg = the_tbpg;
    }

    /**
       performs the trans
    */
    protected final void trans() {
	// if the_rule is null return immediately
	if (the_rule == null)
	    return;

	// generate the TP Pred
	Predicate tr_pred = the_rule.headPred();
	TBasePred tbp = the_tbpg.genTBP(tr_pred);

	// generate new variables to relate the preds
	Variable[] params = MiscLogic.newVars(tr_pred.arity());

	// set up the TCR
	new_rule  = new LRTRule (the_rule, tbp);
	// set up the tbr
	base_rule = new TBaseRule(tr_pred, tbp, params);

	// create the clones for adjusting rules
	new_rules = new TransRule[the_rules.length];
	// Every alternative rule ends up concluding the TBasePred. A TransRule is deep-cloned; any
	// other rule is wrapped in a new TransRule. the_rules must be set whenever the_rule is.
	for (int i = 0; i < the_rules.length; i++) {
	    if (the_rules[i] instanceof TransRule)
		new_rules[i] = (TransRule)the_rules[i].deepClone();
	    else
		new_rules[i] = new TransRule(the_rules[i]);
	    new_rules[i].conclusion().setFunctor(tbp);
	}
    }

    /**
       initializesthe internal variables
    */
    protected final void initialize() {
	super.initialize();
	new_rule    = (LRTRule)null;
	new_rules   = (TransRule[])null;
    }

    /**
       set the TR 
    */
    public final void setTR(Rule the_rule) {
	this.the_rule = the_rule;
    }

    /**
       set the rules
    */
    public final void setRules(Rule[] the_rules) {
	this.the_rules = the_rules;
    }

    /**
       get the adjusted rules or null
    */
    public final TransRule[] getNewRules() {
	return new_rules;
    }
    
    /**
       get the generated TCR or null
    */
    public final LRTRule getTCR() {
	return new_rule;
    }

    /**
       ret the generated TBaseRule
    */
    public final TBaseRule getTBR() {
	return base_rule;
    }

    /**
       returns the rules in fb whose conclusion functor is a
       predicate and which are deductively transitive (see isDTR)
    */
    public final static RuleEnum transitiveRules(FormulaBank fb) {
	TermEnum     te     = null;
	
	FormulaEnum fe      = null;
	Formula     form   = null;
	Rule        rule   = null;
	
	RuleList   headPreds    = new RuleList(100);

	// iterate headpreds
	for (te = fb.conclusionFunctors(); te.more(); ) {
	    Term conclusionFunctor = te.nextTerm();
	    // Conclusion functors that are not Predicates are skipped.
	    if (!(conclusionFunctor instanceof Predicate))
		continue;
	    // fetch the forms with this head pred
	    fe = fb.formsWithCF(conclusionFunctor);
	    while(fe.more()) {
		form = fe.nextFormula();
		if (form instanceof Rule && 
		    isDTR(rule = (Rule)form))
		    headPreds.addRule(rule);
	    }
	}
	return headPreds.rules();
    }

    /**
       returns true if the input rule is
       deductivly transitive
    */
    public final static boolean isDTR(Rule rule) {
	// determine if the premis is deductively transitive
	Literal conclusion = rule.conclusion();
	Predicate headPred = conclusion.pred();
	Struct   triple_a  = null;
	Struct   triple_b  = null;

	// For a TransPred with an underlying predicate, the arity test applies to the underlying
	// predicate. The shape accepted is p(X,Z) :- p(X,Y), p(Y,Z), with the two antecedents in
	// either order.
	if (headPred instanceof TransPred &&
	    ((TransPred) headPred).getUnderlying() != null) {
	    if (((TransPred) headPred).getUnderlying().arity() != 2)
		return false;
	} else   if (headPred.arity() != 2)
	    return false;

	// For a TransRule the original antecedents are tested.
	if (rule instanceof TransRule) {
	    TransRule trans_rule = (TransRule)rule;
	    if (trans_rule.origAnteSize() != 2)
		return false;
	    // synopsis: pred :- pred, pred
	    triple_a = (Struct)trans_rule.getOrigAnte(1);
	    triple_b = (Struct)trans_rule.getOrigAnte(2);
	} else {
	    if (rule.anteSize() != 2)
		return false;
	    // fetch the triple
	    triple_a = (Struct)rule.anteAt(1);
	    triple_b = (Struct)rule.anteAt(2);
	}

	if (!headPred.equals(triple_a.functor()) ||
	    !headPred.equals(triple_b.functor()))
	    return false;

	// test weather a and b can be joined
	Term headTerm1     = conclusion.argAt(1);
	Term headTerm2     = conclusion.argAt(2);
	    
	// After this step triple_a is the antecedent whose first argument equals the head's first
	// argument. If both match, the given order is kept.
	if (!triple_a.argAt(1).equals(headTerm1)) {
	    if (!triple_b.argAt(1).equals(headTerm1))
		// triples do not contain the first variable of 
		// the conclusion
		return false;
	    Struct swap = triple_a;
	    triple_a = triple_b;
	    triple_b = swap;
	}
	// triple_b must end at the head's second argument, and triple_a's second argument must equal
	// triple_b's first to form the chain.
	if (!triple_b.argAt(2).equals(headTerm2) ||
	    !triple_a.argAt(2).equals(triple_b.argAt(1)))
	    return false;
	return true;
    }
}

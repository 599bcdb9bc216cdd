/*
 * Rewrites recursive rules in the formula bank in three passes that must run in this order:
 * layering, permutation and transitive-closure. Each pass picks candidate rules, gathers the other
 * rules that share the candidate's head functor, hands both to a processor and writes the
 * processor's results back to the bank. Results that pair with those rules are matched to them by
 * array index. The layering pass asks the user to confirm each candidate in a dialog before
 * changing anything. The_rlist is a shared scratch list, refilled by every helper that returns an
 * array of rules.
 */
package com.kb.trans.script;

import com.kb.logic.Formula;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.logic.util.FormulaBank;
import com.kb.logic.util.FormulaEnum;
import com.kb.logic.util.RuleEnum;
import com.kb.logic.util.RuleList;
import com.kb.trans.BridgeRule;
import com.kb.trans.LRTRule;
import com.kb.trans.PermuteRule;
import com.kb.trans.TBaseRule;
import com.kb.trans.TransPred;
import com.kb.trans.TransRule;
import com.kb.trans.gui.SiftingDialog;
import com.kb.trans.proc.MultiPermException;
import com.kb.trans.proc.PermTrans;
import com.kb.trans.proc.SiftTrans;
import com.kb.trans.proc.TR2TCR;
import com.kb.trans.util.LayerPredGenerator;
import com.kb.trans.util.TransMap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
   Rewrites recursive rule sets in three passes:
   layering (user-confirmed), permutation rules,
   and transitive rules into transitive closure rules.
 */
public class TLetPosRec extends Translet {
    private FormulaBank the_fb;
    
    public TLetPosRec(Translator trans) {
	super(trans);
	the_fb = getFB();
    }
    
    public void trans() throws Throwable {
	// Later passes read the bank as left by the earlier ones, so candidates for permutation and
	// TR2TCR are found among already layered rules.
	layer_trans();
	perm_trans();
	tcr_trans();
    }
    
    private void layer_trans() throws Throwable {
	pw_println("\nSUB PROCESS: LayerTrans");
	LayerPredGenerator lpg = getTR().getLPG();
	SiftTrans sift_t = new SiftTrans(lpg);
	ActionListener accept = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    accept_rules = true;
		}
	    };
	RuleEnum layering_cands_enum = layering_candidates();
	while (layering_cands_enum.more()) {
	    Rule etrule = layering_cands_enum.nextRule();
	    Rule[] conc_rules = get_conc_rules(etrule);
	    // Reset before each dialog; only the listener's click on the accept button sets it, and it
	    // is read once setVisible returns.
	    accept_rules = false;
	    SiftingDialog sd = new SiftingDialog(etrule, null, 
						 conc_rules, true);
	    sd.getAcceptB().addActionListener(accept);
	    sd.pack();
	    sd.setVisible(true);
	    sd.dispose();
	    if (accept_rules) {
		sift_t.setUpperRule(etrule);
		sift_t.setLowerRules(conc_rules);
		do_trans(sift_t);
		Rule new_upper = sift_t.getNewUpper();
		Rule[] new_lowers = sift_t.getNewLowers();
		BridgeRule brule = sift_t.getBridgeRule();
		//update fb here, and print out info...
		pw_println("Layering " + etrule);
		if (new_upper != null)
		    fb_update(etrule, new_upper);
		// The bridge rule is added under the original rule's id.
		if (brule != null)
		    fb_add(brule, the_fb.getId(etrule),
			   "PosRec Layering: bridge");
		if (new_lowers != null) {
		    for (int i = 0; i < new_lowers.length; i++) {
			// new_lowers[i] replaces conc_rules[i], so the processor's lower rules must follow the
			// order of the array passed to setLowerRules.
			fb_update(conc_rules[i], new_lowers[i]);
		    }
		}
	    }
	}
	pw_flush();
    }

    /**
     * accept_rules is written by the anonymous listener in layer_trans; the_rlist is cleared and
     * refilled by each helper, so each helper's result array must be taken before another helper
     * runs.
     */
    private boolean accept_rules = false;
    private RuleList the_rlist = new RuleList(100);

    //first rule per local pred that matches the layering pattern
    private RuleEnum layering_candidates() {
	TransMap t1Ps = getTR().getTBPs();
	the_rlist.clear();
	for (Enumeration e = the_fb.conclusionFunctors();
	     e.hasMoreElements(); ) {
	    Term p = (Term) e.nextElement();
	    // Skips non-predicate functors and predicates that are keys of the TBPs map, so only the
	    // remaining predicates are considered.
	    if (!(p instanceof Predicate) || t1Ps.containsKey(p))
		continue;
	    for (FormulaEnum fe = the_fb.formsWithCF(p);
		 fe.more(); ) {
		// only 1 rule per local pred
		Formula f = fe.nextFormula();
		if ((f instanceof Rule) &&
		    layering_pat((Rule) f, t1Ps)) {
		    the_rlist.addRule((Rule) f);
		    break;
		}
	    }
	}
	return new RuleEnum(the_rlist.toRuleArray());
    }
    
    /**
     * Accepts a rule whose head predicate has two original arguments and whose body has exactly
     * two original subgoals. One subgoal uses the head predicate, and the other uses a TBPs
     * predicate. The swap below makes oa1 the recursive subgoal. For instance, a head top(X,Y)
     * with body top(X,Z), b(Z,Y) passes the first test; the second test checks the same chain with
     * the argument positions of the two subgoals exchanged.
     */
    private boolean layering_pat(Rule etrule, TransMap t1Ps) {
	if (TransPred.numOfOrig(etrule.headPred()) != 2)
	    return false;
	if (TransRule.origAnteSize(etrule) != 2)
	    return false;
	Struct oa1 = TransRule.getOrigAnte(etrule, 1);
	Struct oa2 = TransRule.getOrigAnte(etrule, 2);
	if (oa1 == null || oa2 == null) 
	    return false;
	Predicate top = etrule.headPred();
	Predicate a1p = (Predicate) oa1.functor();
	Predicate a2p = (Predicate) oa2.functor();
	if (a2p.equals(top)) {
	    Struct tmps = oa1;
	    oa1 = oa2;
	    oa2 = tmps;
	    Predicate tmpp = a1p;
	    a1p = a2p;
	    a2p = tmpp;
	} else if (!a1p.equals(top)) {
	    return false;
	}
	if (!t1Ps.containsKey(a2p))
	    return false;
	int t1ohpos = TransPred.getOrigPos(top, 1);
	int t2ohpos = TransPred.getOrigPos(top, 2);
	Struct ch = etrule.conclusion();
	Term t1oht1 = ch.argAt(t1ohpos);
	Term t2oht2 = ch.argAt(t2ohpos);
	// Both original head arguments must be variables, since the chain tests compare them by
	// equality with subgoal arguments.
	if (!(t1oht1 instanceof Variable) || 
	    !(t2oht2 instanceof Variable))
	    return false;
	int a2aohpos = TransPred.getOrigPos(a2p, 1);
	int a2bohpos = TransPred.getOrigPos(a2p, 2);
	Term at1a1 = oa1.argAt(t2ohpos);
	if ((at1a1 instanceof Variable) &&
	    oa1.argAt(t1ohpos).equals(t1oht1) &&
	    oa2.argAt(a2aohpos).equals(at1a1) &&
	    oa2.argAt(a2bohpos).equals(t2oht2))
	    return true;
	Term at2a1 = oa2.argAt(t2ohpos);
	if ((at2a1 instanceof Variable) &&
	    oa2.argAt(t1ohpos).equals(t1oht1) &&
	    oa1.argAt(a2aohpos).equals(at2a1) &&
	    oa1.argAt(a2bohpos).equals(t2oht2))
	    return true;
	return false;
    }
        
    private void tcr_trans() throws Throwable {
	pw_println("\nSUB PROCESS: TR2TCR");
	TR2TCR tcr_t = new TR2TCR(getTR().getTBPG());
	RuleEnum tre = TR2TCR.transitiveRules(the_fb);
	while (tre.more()) {
	    Rule etrule = tre.nextRule();
	    Rule[] conc_rules = get_conc_rules(etrule);
	    tcr_t.setTR(etrule);
	    tcr_t.setRules(conc_rules);
	    do_trans(tcr_t);
	    LRTRule new_tcr = tcr_t.getTCR();
	    // A null result means TR2TCR did not transform this rule, so the bank is left unchanged
	    // for it.
	    if (new_tcr == null)
		continue;
	    TBaseRule new_tb = tcr_t.getTBR();
	    TransRule[] new_rules = tcr_t.getNewRules();
	    //update fb here
	    fb_update(etrule, new_tcr);
	    // The base rule is stored under the id of the transitive rule it derives from.
	    fb_add(new_tb, the_fb.getId(etrule), "TR2TCR: base rule"); 
	    for (int i = 0; i < new_rules.length; i++) {
		// new_rules[i] replaces conc_rules[i] by position.
		fb_update(conc_rules[i], new_rules[i]);
	    }
	}	
	pw_flush();
    }
    
    private void perm_trans() throws Throwable {
	pw_println("\nSUB PROCESS: PermTrans");
	try {
	    PermTrans perm_t = new PermTrans();
	    RuleEnum permuteRules = PermTrans.permutationRules(the_fb);
	    // perm_ht collects the head functors of all permutation rules plus the SBPs keys;
	    // perm_approp treats any predicate in it as not worth permuting over.
	    perm_ht = new Hashtable(permuteRules.size());
	    while (permuteRules.more()) {
		Term p = permuteRules.nextRule().conclusion().functor();
		perm_ht.put(p, p);
	    }
	    Iterator keyI = getTR().getSBPs().keySet().iterator();
	    while (keyI.hasNext()) {
		Object key;
		perm_ht.put(key = keyI.next(), key);
	    }
	    // The enumeration is walked a second time, now to transform each rule.
	    permuteRules.reinitialize();
	    while (permuteRules.more()) {
		Rule etrule = permuteRules.nextRule();
		Rule[] conc_rules = get_perm_approp_conc_rules(etrule);
		if (conc_rules.length == 0) 
		    { fb_del(etrule, "PermTrans: no supporting rules"); continue; }
		perm_t.setPermuteRule(etrule);
		perm_t.setRules(conc_rules);
		do_trans(perm_t);
		PermuteRule[] new_rules = perm_t.getNewRules();
		if (new_rules == null || new_rules.length == 0)
		    continue;
		// The id is read before fb_del so the PermuteRules can still be filed under it.
		Serializable id = the_fb.getId(etrule);
		fb_del(etrule, "PermTrans: replaced with PermuteRules");
		for (int i = 0; i < new_rules.length; i++) {
		    fb_add(new_rules[i], id, "PermTrans: PermuteRule");
		}
	    }
	} catch (MultiPermException mpe) {
	    pw_println("PermTrans failed, skipping: " + mpe);
	    System.out.println("PermTrans failed, skipping it:");
	    mpe.printStackTrace();
	}
	pw_flush();
    }


    /**
       Use only for permute rules.  Finds the supporting
       rules of the permute rule's conclusion and returns
       those that are appropriate for permutation, i.e. that
       have a subgoal (other than the last) whose pred is
       neither a permute pred nor a base pred.
     */
    private Hashtable perm_ht;
    private Rule[] get_perm_approp_conc_rules(Rule etrule) {
	Rule[] conc_rules = get_conc_rules(etrule);
	if (conc_rules.length == 0)
	    return conc_rules;
	the_rlist.clear();
	for (int i = 0; i < conc_rules.length; i++) {
	    if (perm_approp(conc_rules[i]))
		the_rlist.addRule(conc_rules[i]);
	}
	return the_rlist.toRuleArray();
    }
    
    private boolean perm_approp(Rule conc_rule) {
	// The bound anum excludes the last subgoal. A rule with one subgoal is therefore never
	// appropriate, and with body p(..), q(..), r(..) only p and q are checked.
	for (int i = 1, anum = conc_rule.anteSize(); i < anum; i++) {
	    Term p = conc_rule.anteAt(i).functor();
	    if (!perm_ht.containsKey(p))
		return true;
	}
	return false;
    }
    
    /**
       Returns all of the other concs who are rules.
     */
    private Rule[] get_conc_rules(Rule rule) {
	// Facts with the same head functor are skipped, and the given rule itself is left out by
	// identity.
	FormulaEnum fenum = the_fb.formsWithCF(rule.headFunct());
	the_rlist.clear();
	the_rlist.ensureCapacity(fenum.size());
	Object f = null;
	while (fenum.more()) {
	    if ((f = fenum.nextFormula()) instanceof Rule)
		if (f != rule)
		    the_rlist.addRule((Rule) f);
	}
	return the_rlist.toRuleArray();
    }
}

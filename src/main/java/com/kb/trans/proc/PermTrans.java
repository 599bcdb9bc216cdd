package com.kb.trans.proc;

import com.kb.logic.Formula;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.util.FormulaBank;
import com.kb.logic.util.FormulaEnum;
import com.kb.logic.util.RuleEnum;
import com.kb.logic.util.RuleList;
import com.kb.logic.util.TermEnum;
import com.kb.trans.PermuteRule;
import com.kb.util.ArrayUtils;

import java.util.Hashtable;

/**
 * Replaces permutation rules and all the rules they permutate with a
 * PermuteRule equivalent.
 */
public class PermTrans extends TransProc {
    /**
     * Prototype permutation rule. The permutation it yields is applied to every rule in the_rules.
     */
    private Rule the_rule;
    private Rule[] the_rules;
    private PermuteRule[] new_rules;

    protected final void trans() {
        // No prototype or an empty rule list gives a null result, never an empty array.
        if (the_rule == null || the_rules.length == 0) {
            new_rules = null;
            return;
        }

        // A null permutation means the prototype is not a permutation rule, so nothing is built.
        int[] perm = PermuteRule.determinePerm(the_rule);
        if (perm == null) {
            new_rules = null;
            return;
        }

        // One PermuteRule per input rule, in the same order, all sharing the same permutation.
        new_rules = new PermuteRule[the_rules.length];
        for (int i = 0; i < the_rules.length; i++)
            new_rules[i] = new PermuteRule(the_rules[i], perm);
    } // trans()

    private int[] determine_perm() {
        Struct cc = the_rule.conclusion();
        int len = cc.length();
        if (cc.length() == 2)
            return PermuteRule.perm21;

        Term[] ccargs = cc.args();
        Term[] a1args = the_rule.anteAt(1).args();
        int[] perm = new int[len];
        for (int i = 0; i < len; i++) {
            perm[i] = ArrayUtils.indexOf(ccargs, a1args[i]) + 1;
        }
        return perm;
    } // determine_perm()

    protected final void initialize() {
        super.initialize();
        new_rules = null;
    }

    /**
     * Sets the prototype permutation rule from which the other permutation rules
     * are built from.
     *
     * @param the_rule The prototype permutation rule.
     */
    public final void setPermuteRule(Rule the_rule) {
        this.the_rule = the_rule;
    }

    /**
     * Sets the rules that the new PermuteRules will be build from.
     *
     * @param the_rules
     */
    public final void setRules(Rule[] the_rules) {
        this.the_rules = the_rules;
    } // setRules()

    public final PermuteRule[] getNewRules() {
        return new_rules;
    }

    /**
     * Gets the permutation rules from the given FormulaBank.
     *
     * @param ForBank A FormulaBank that has been loaded and had rule added.
     * @return The list of permutation rules.
     * @throws MultiPermException if more than one differing permutation rule for
     * a predicate is found.
     */
    public static final RuleEnum permutationRules(FormulaBank ForBank)
	    throws MultiPermException {
        Term cf;
        TermEnum cfs;
        FormulaEnum fe; // enumeration over rules
        Formula form;
        Rule rule;

        // Only the first permutation rule per conclusion predicate is listed. Later ones are
        // checked against it by resolve_multi.
        RuleList result = new RuleList(100);
        Hashtable<Term, Term> seenSoFar = new Hashtable<Term, Term>(100);
        cfs = ForBank.conclusionFunctors();
        while (cfs.more()) {
            // Conclusion functors that are not predicates cannot head permutation rules.
            if (!((cf = cfs.nextTerm()) instanceof Predicate))
                continue;
            fe = ForBank.formsWithCF(cf);
            while (fe.more()) {
                if (!((form = fe.nextFormula()) instanceof Rule))
                    continue;
                rule = (Rule) form;
                if (PermuteRule.determinePerm(rule) == null)
                    continue;
                // else is a possible permutation rule

                if (seenSoFar.containsKey(cf)) {
                    resolve_multi(result, rule);
                    continue;
                }
                seenSoFar.put(cf, cf);
                result.addRule(rule);
            }
        }
        return result.rules();
    } // permutationRules()

    /**
     * Finds the listed rule with the same head predicate. A canonically equal duplicate is dropped
     * silently, and a differing one throws.
     */
    private static void resolve_multi(RuleList result, Rule rule) throws MultiPermException {
        Predicate rulepred = rule.headPred();
        int i, n;
        Rule other = null;
        for (i = 0, n = result.size(); i < n; i++) {
            other = result.ruleAt(i);
            if (rulepred.equals(other.headPred()))
                break;
        }
        // other stays null only when nothing has been listed yet.
        if(other == null) return; // no rules listed yet
        if (other.canonicallyEquals(rule))
            return;
        throw new MultiPermException("more than one permuatation rule.", rule, other);
    } // resolve_multi()
}

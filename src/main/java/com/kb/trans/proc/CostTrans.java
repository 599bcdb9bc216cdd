/*
 * Picks, for each call mode of a rule's head, the order of its body literals with the lowest
 * estimated cost, and records each reordered rule together with that cost. One of setQuery,
 * setNonRecursive or setRecursive chooses the input; trans then runs the matching path, and
 * getNewRules returns what it built. For each head mode, reorder and ante_vers search the
 * orderings in which every literal's mode is met, pricing each literal with getCost from the cost
 * table, the predicate costs and an estimated cost for calls back into the recursive group.
 * Versions and costs build up in the_vers and the_costs, are merged per rule, and only reach the
 * cost table in set_new_rules.
 */
package com.kb.trans.proc;

import com.kb.logic.ArrayTerm;
import com.kb.logic.ConstSymbol;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.logic.util.LitList;
import com.kb.logic.util.Mode;
import com.kb.logic.util.RuleList;
import com.kb.logic.util.VarList;
import com.kb.trans.BuiltIn;
import com.kb.trans.EDBPred;
import com.kb.trans.EDBRule;
import com.kb.trans.ICPred;
import com.kb.trans.KBAnswersLit;
import com.kb.trans.ModeCondLit;
import com.kb.trans.SkipTransException;
import com.kb.trans.TransError;
import com.kb.trans.TransFunctor;
import com.kb.trans.TransPred;
import com.kb.trans.TransPredPair;
import com.kb.trans.TransRule;
import com.kb.trans.util.CostTable;
import com.kb.trans.util.CostUtils;
import com.kb.trans.util.PredCosts;
import com.kb.trans.util.PrefModes;
import com.kb.util.ArrayUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Stack;

/**
 * Holds its state between calls: the current input, the head predicate and mode being reordered,
 * and working variable and literal lists that reorder and straight_cost clear and refill on each
 * use.
 */
public class CostTrans extends TransProc {
    private boolean _debug = false;
    /**
     * Equality predicate: get_to_be_bound lets whichever side of it is already bound bind the
     * other side.
     */
    private final Predicate eq_p;
    private final CostUtils the_cus;
    /**
     * Chance threshold at or below which an EDB literal is treated as failing and costs 0.
     */
    private final double the_failing;
    /**
     * Read for the cost of calls and written only in set_new_rules.
     */
    private final CostTable the_ct;
    /**
     * Fallback cost source; a result of -10000 means no cost is registered.
     */
    private final PredCosts the_pc;
    private final PrefModes the_pm;
    /**
     * Weight on the recursive-branch sum in cost_of_rc.
     */
    private final double the_rfac;
    /**
     * Output of the last trans; null when no versions were produced.
     */
    private TransRule[] new_rules;
    private Rule the_rule;
    private Rule[][] rec_rules;
    private Rule the_query;
    /**
     * One row per predicate of the recursive group, in the same order as the_rc, holding the rules
     * that call a group predicate.
     */
    private Rule[][] rec_rr;
    /**
     * Exit rules of the whole group: rules that call no group predicate.
     */
    private Rule[] rec_nr;
    private Predicate[] the_rc;
    /**
     * Estimated cost of one call to a group predicate, set before the recursive rules are
     * reordered.
     */
    private double rc_cost;
    private double nr_cost;
    private int st_fvars_len = -1;
    public static final int MAX_ANTE = 9;
    /**
     * Entries are [TransRule, ModeCondLit or null, Double cost].
     */
    private final ArrayList the_vers = new ArrayList(100);
    /**
     * Entries are [head Predicate, ModeCondLit or null, Double cost]; they are passed to the_ct
     * only in set_new_rules.
     */
    private final ArrayList the_costs = new ArrayList(100);
    /**
     * Head predicate and mode of the current reorder; getCost uses them to charge less for a
     * recursive call made in the same mode.
     */
    private Predicate cur_hpred;
    private Mode cur_hmode;
    /**
     * ln(1e50), about 115.13.
     */
    public static final Double BIG_RULE_COST;
    private final VarList sgfvars = new VarList(30);
    /**
     * Variables still unbound while a rule body is being costed.
     */
    private final VarList the_fvars = new VarList(50);
    /**
     * Variables that occur at some non-"n" argument position of any body literal.
     */
    private final VarList the_nnvars = new VarList(50);
    /**
     * Body literals of the current rule in their original order.
     */
    private final LitList the_lvec = new LitList(50);
    /**
     * Starting maximum in trans_rule, so the first cost found replaces it.
     */
    private static final Double NEG_ONE;
    /**
     * Starting cost of every ordering built in ante_vers.
     */
    private static final Double D1;
    private static Comparator sgs_cmp;
    /**
     * When true, a rule with no versions throws NoVersionsException; otherwise a message is
     * printed.
     */
    private boolean rep_no_vers = false;

    public void setNoVersionsReporting(boolean b0) {
        rep_no_vers = b0;
    }

    public boolean getNoVersionsReporting(boolean b0) {
        return rep_no_vers;
    }

    /**
     * The setters leave only one input non-null, so exactly one path runs, if any.
     */
    protected final void trans() throws NoCostException, com.kb.trans.NoVersionsException {
        if (the_query != null) {
            trans_query();
        } else if (the_rule != null) {
            trans_nr();
        } else if (rec_rules != null) {
            trans_rec();
        }
    }

    /**
     * Clears outputs and pending versions and costs; it is also called when a SkipTransException
     * occurs, so a skipped rule group produces no new rules and adds nothing to the cost table.
     */
    protected final void initialize() {
        super.initialize();
        new_rules = null;
        rec_rr = null;
        rec_nr = null;
        the_rc = null;
        rc_cost = nr_cost = 0D;
        the_vers.clear();
        the_costs.clear();
    }

    /**
     * The head is swapped for a KBAnswersLit over the query's free variables, so reorder works
     * with that literal's predicate mode; the original conclusion is put back afterwards. Query
     * costs are not recorded in the_vers or the_costs.
     */
    private void trans_query() throws NoCostException, com.kb.trans.NoVersionsException {
        // variables in the query
        Variable[] vars = the_query.freeVars();
        KBAnswersLit kbaLit = new KBAnswersLit(vars);

        TransRule tr = make_tr(the_query);
        tr.replaceConc(kbaLit);
        // Null means no ordering met the literal modes; new_rules is then not set here.
        Double cost = reorder(tr, kbaLit.pred().getMode());
        if (cost == null)
            return;
        tr.replaceConc(the_query.conclusion());
        new_rules = new TransRule[1];
        new_rules[0] = tr;
    }

    /**
     * Exit rules are reordered first, their costs give the estimated cost of a call into the
     * group, and only then are the recursive rules reordered, so that getCost can charge rc_cost
     * for calls back into the group.
     */
    private void trans_rec() throws NoCostException, com.kb.trans.NoVersionsException {
        the_rc = new Predicate[rec_rules.length];
        // The group's predicates are the head predicates of the first rule in each row.
        for (int i = 0; i < rec_rules.length; i++)
            the_rc[i] = rec_rules[i][0].headPred();
        sep_rec_rules();
        double cost1 = 0D;
        for (int i = 0; i < rec_nr.length; i++) {
            double z;
            try {
                z = trans_rule(rec_nr[i]);
            } catch (SkipTransException sk_ex) {
                initialize();
                return;
            }
            if (cost1 < z)
                cost1 = z;
        }

        // Exit cost is ln(number of exit rules) plus the highest exit-rule cost; for example 3
        // exit rules with a highest cost of 2.0 give about 1.10 + 2.0 = 3.10. With no exit rules
        // ln(0) is negative infinity, which the clamp below turns into 0.
        double z = ln(rec_nr.length) + cost1;
        if (z < 0D)
            z = 0D;
        rc_cost = cost_of_rc(z);
        for (int i = 0; i < rec_rr.length; i++)
            for (int j = 0; j < rec_rr[i].length; j++)
                try {
                    trans_rule(rec_rr[i][j]);
                } catch (SkipTransException sk_ex) {
                    initialize();
                    return;
                }
        set_new_rules();
    }

    private void trans_nr() throws NoCostException, com.kb.trans.NoVersionsException {
        try {
            trans_rule(the_rule);
        } catch (SkipTransException sk_ex) {
            initialize();
            return;
        }
        set_new_rules();
    }

    /**
     * Splits each row of rec_rules into the rules whose body calls any group predicate (kept as
     * that row of rec_rr) and the rest, which all go into one shared rec_nr list. rec_rr always
     * gets one row per input row, possibly empty, so cost_of_rc can index it in the same order as
     * the_rc.
     */
    private void sep_rec_rules() {
        ArrayList br_list = new RuleList(rec_rules.length);
        ArrayList nr_list = new RuleList();
        RuleList r_list = new RuleList();
        for (int i = 0; i < rec_rules.length; i++) {
            r_list.clear();
            Rule[] r_rules = rec_rules[i];
            label0: for (int j = 0; j < r_rules.length; j++) {
                int as0 = r_rules[j].anteSize();
                for (int k = 1; k <= as0; k++)
                    if (ArrayUtils.contains(the_rc, r_rules[j].predAt(k))) {
                        r_list.add(r_rules[j]);
                        continue label0;
                    }

                nr_list.add(r_rules[j]);
            }

            br_list.add(r_list.toRuleArray());
        }

        rec_rr = new Rule[br_list.size()][];
        rec_nr = new Rule[nr_list.size()];
        br_list.toArray(rec_rr);
        nr_list.toArray(rec_nr);
    }

    /**
     * Builds new_rules from the merged versions, attaching each version's mode condition, and then
     * adds every pending cost entry to the cost table.
     */
    private void set_new_rules() {
        int size0 = the_vers.size();
        if (size0 == 0) {
            new_rules = null;
            return;
        }
        new_rules = new TransRule[size0];
        for (int i = 0; i < size0; i++) {
            Object el0[] = (Object[]) the_vers.get(i);
            TransRule tr = (TransRule) el0[0];
            ModeCondLit mcl = (ModeCondLit) el0[1];
            if (mcl != null)
                add_mcl(tr, mcl);
            new_rules[i] = tr;
        }
        size0 = the_costs.size();
        for (int j = 0; j < size0; j++) {
            Object el0[] = (Object[]) the_costs.get(j);
            the_ct.add((Predicate) el0[0], (ModeCondLit) el0[1], (Double) el0[2]);
        }

    }

    /**
     * Attaches a version's head-mode condition to its rule. If the condition lists as many modes
     * as 2 to the power of the arity (the count of original arguments for a TransPred), the
     * condition is reduced to one all-any mode and nothing is attached; for example arity 2 with 4
     * modes. Otherwise it is merged into the rule's existing condition, or set on the rule when,
     * after simplifying, isAT is false.
     */
    private void add_mcl(TransRule tr, ModeCondLit mcl) {
        int size0 = mcl.size();
        Predicate pred = tr.headPred();
        int arity = pred.arity();
        if (pred instanceof TransPred)
            arity = ((TransPred) pred).numOfOrig();
        double all_size = Math.pow(2D, arity);
        if (size0 == all_size) {
            mcl.clear();
            mcl.add(Mode.allAny(pred.arity()));
            return;
        }
        ModeCondLit old_mcl = tr.getMCL();
        if (old_mcl != null) {
            old_mcl.add(mcl);
            old_mcl.simplify();
        } else {
            mcl.simplify();
            if (!mcl.isAT())
                tr.setMCL(mcl);
        }
    }

    /**
     * Records versions of one rule and returns the highest cost among them. If CostUtils forbids
     * reordering and gives a call mode, the body is priced once in its original order under that
     * mode and recorded for an all-any head. If it forbids reordering without a mode, each head
     * mode is priced in the original order. Otherwise each head mode gets its own reordered copy.
     */
    private double trans_rule(Rule r_rule) throws NoCostException, com.kb.trans.NoVersionsException, SkipTransException {
        boolean perm = true;
        if (the_cus != null && the_cus.noReordering(r_rule)) {
            Mode hmode = the_cus.getCallMode(r_rule);
            if (hmode != null) {
                TransRule tr = make_tr(r_rule);
                double retval = straight_cost(tr, hmode);
                Double cost = new Double(retval);
                // The version is recorded for an all-any head even though the cost was computed
                // for hmode.
                Mode hmode1 = Mode.allAny(tr.conclusion().length());
                add_vers(tr, hmode1, cost);
                add_costs(tr, hmode1, cost);
                return retval;
            }
            perm = false;
        }
        Literal hlit = r_rule.conclusion();
        Term hfunc = hlit.functor();
        Mode hmodes0[];
        Double cost;
        // ICPred heads are tried only with all arguments free; TransFunctor heads get patterns
        // with "a" at their new positions.
        if (hfunc instanceof ICPred)
            hmodes0 = (new Mode[]{
                Mode.allFree(hlit.length())
            });
        else if (hfunc instanceof TransFunctor)
            hmodes0 = Mode.patterns(hlit, ((TransFunctor) hfunc).getNewPos(), "a");
        else
            hmodes0 = Mode.patterns(hlit);
        cost = NEG_ONE;
        // Marks where this rule's versions start, so merge_entries only merges those.
        int size0 = the_vers.size();
        for (int h_loop = 0; h_loop < hmodes0.length; h_loop++) {
            TransRule tr = make_tr(r_rule);
            Double cost1 = null;
            if (perm)
                cost1 = reorder(tr, hmodes0[h_loop]);
            else
                cost1 = new Double(straight_cost(tr, hmodes0[h_loop]));
            // No valid ordering exists for this head mode; it is left out.
            if (cost1 == null)
                continue;
            add_vers(tr, hmodes0[h_loop], cost1);
            add_costs(tr, hmodes0[h_loop], cost1);
            if (cost.compareTo(cost1) < 0)
                cost = cost1;
        }

        // When no head mode produced a version: an ICPred rule is skipped through
        // SkipTransException, and otherwise the body is priced in original order with the first
        // head argument bound and the rest free. For a conclusion of length 3 that mode is b,f,f.
        if (the_vers.size() == size0) {
            if (r_rule.headPred() instanceof ICPred)
                throw new SkipTransException(
                    "Skip ICRule", r_rule);
            // Only non-EDB rules with more than one original body literal are reported.
            if ((!(r_rule instanceof EDBRule)) && TransRule.origAnteSize(r_rule) > 1) {
                if (rep_no_vers)
                    throw new com.kb.trans.NoVersionsException(r_rule);
                else
                    System.out.println("## No versions generated for " + r_rule);
            }

            TransRule tr = make_tr(r_rule);
            int size1 = r_rule.conclusion().length();
            Object c1[] = new Object[size1];
            for (int i = 1; i < size1; i++)
                c1[i] = "f";
            c1[0] = "b";
            Mode m1 = new Mode(c1);
            double retval = straight_cost(tr, m1);
            cost = new Double(retval);
            Mode hmode = Mode.allAny(hlit.length());
            add_vers(tr, hmode, cost);
            add_costs(tr, hmode, cost);
            return retval;
        } else {
            merge_entries(size0);
            return cost.doubleValue();
        }
    }

    /**
     * Each head mode needs its own copy, because reorder renames variables, changes the body order
     * and replaces the conclusion of the rule it is given.
     */
    private TransRule make_tr(Rule r_rule) {
        if (r_rule instanceof TransRule)
            return (TransRule) r_rule.deepClone();
        else
            return new TransRule(r_rule);
    }

    /**
     * Records one version for an all-any head with the fixed cost BIG_RULE_COST and adds no cost
     * entry.
     */
    private double handle_big_rule(Rule r_rule) {
        TransRule tr;
        tr = make_tr(r_rule);
        tr = make_tr(r_rule);
        add_vers(tr, Mode.allAny(r_rule.conclusion().length()), BIG_RULE_COST);
        return BIG_RULE_COST.doubleValue();
    }

    /**
     * Returns exit_cost + the_rfac * (1 + sum over group predicates of ln(number of recursive
     * rules) + the highest cost of the non-group body literals in any one of those rules). For
     * example, one predicate with two rules whose non-group sums are 2 and 5, rfac 0.5 and exit
     * 3.1 gives 3.1 + 0.5 * (1 + 0.69 + 5), about 6.45. An empty row gives ln(0), negative
     * infinity.
     */
    private double cost_of_rc(double exit_cost) throws NoCostException {
        double cost1 = 1.0D;
        for (int i = 0; i < the_rc.length; i++) {
            double rcb_max = 0D;
            Rule[] b_rules = (Rule[]) rec_rr[i];
            for (int j = 0; j < b_rules.length; j++) {
                double rb_cost = 0D;
                int as0 = b_rules[j].anteSize();
                for (int k = 1; k <= as0; k++) {
                    Predicate npred = b_rules[j].predAt(k);
                    if (ArrayUtils.contains(the_rc, npred))
                        continue;
                    double npred_cost = get_max_cost(npred);
                    rb_cost += npred_cost;
                }

                if (rcb_max < rb_cost)
                    rcb_max = rb_cost;
            }

            cost1 += ln(b_rules.length) + rcb_max;
        }

        return exit_cost + the_rfac * cost1;
    }

    /**
     * Without table entries, the cost comes from PredCosts with no mode or literal. Otherwise it
     * is the highest cost among entries whose mode condition is not allOrigFree. A maximum still
     * below -10 means no entry qualified.
     */
    private double get_max_cost(Predicate pred) throws NoCostException {
        Enumeration en0 = the_ct.entries(pred);
        if (en0 == null) {
            double val = the_pc.cost(pred, null, null, null);
            if (val == -10000D)
                throw new NoCostException("unregistered cost", pred,
                    null);
            else
                return val;
        }
        double max_cost = -20D;
        while (en0.hasMoreElements()) {
            Object el[] = (Object[]) en0.nextElement();
            ModeCondLit mcl = (ModeCondLit) el[0];
            double z = ((Double) el[1]).doubleValue();
            if (!mcl.allOrigFree(pred) && max_cost < z)
                max_cost = z;
        }
        if (max_cost < -10D)
            throw new NoCostException("no cost found", pred,
                null);
        else
            return max_cost;
    }

    /**
     * Returns the lowest cost over all valid body orderings for this head mode, clamped to at
     * least 0, and reorders tr to match. Returns null if no ordering exists. On equal costs the
     * first ordering found is kept, because the comparison is strict.
     */
    private Double reorder(TransRule tr, Mode hmode) throws NoCostException {
        tr.standardizeVars();
        the_nnvars.clear();
        the_fvars.clear();
        tr.freeVars(the_fvars);
        st_fvars_len = the_fvars.size();
        Struct conc = tr.conclusion();
        // Variables bound by the head mode are removed, so they count as bound from the start.
        remove_bound_vars(tr.headPred().getMode(), hmode, conc.args(), the_fvars);
        Literal ante[] = tr.antecedents();
        the_lvec.clear();
        for (int j = 0; j < ante.length; j++) {
            the_lvec.addLit(ante[j]);
            Mode m0 = ante[j].pred().getMode();
            int ms0 = m0.size();
            // Mode positions are 1-based.
            for (int k = 1; k <= ms0; k++)
                if (!m0.getCode(k).equals("n"))
                    ante[j].argAt(k).freeVars(the_nnvars);

        }

        // Set before the search, because getCost reads them while pricing each literal.
        cur_hpred = tr.headPred();
        cur_hmode = hmode;
        ArrayList lv_list = ante_vers(the_lvec, the_fvars, the_nnvars);
        int size0 = lv_list.size();
        if (size0 == 0) {
            return null;
        }
        Object first_lv[] = (Object[]) lv_list.get(0);
        // This local shadows the field and holds the best ordering found so far.
        LitList the_lvec = (LitList) first_lv[0];
        Double min_cost = (Double) first_lv[1];
        for (int i = 1; i < size0; i++) {
            Object ob_lv[] = (Object[]) lv_list.get(i);
            Double ob_cost = (Double) ob_lv[1];
            if (ob_cost.compareTo(min_cost) < 0) {
                min_cost = ob_cost;
                the_lvec = (LitList) ob_lv[0];
            }
        }

        tr.reorder(the_lvec.toLitArray());
        if (min_cost.doubleValue() < 0D)
            min_cost = new Double(0.0D);
        return min_cost;
    }

    /**
     * Depth-first search over body orderings. At each step, the literals that can run are grouped
     * by the set of variables they would bind. Each group becomes a branch: its literals are
     * appended in ascending cost, its variables are marked bound, and their costs are added. A
     * branch with literals left but none that can run is dropped. Returns [LitList ordering,
     * Double cost] pairs for complete orderings only.
     */
    private ArrayList ante_vers(LitList ante, VarList fvars, VarList uvars) throws NoCostException {
        ArrayList vlist = new ArrayList();
        Stack vstack = new Stack();
        // stack entry: ordered literals, remaining literals, free vars, cost so far
        Object ob0[] = new Object[4];
        ob0[0] = new LitList(ante.size());
        ob0[1] = ante.clone();
        ob0[2] = fvars.clone();
        ob0[3] = D1;
        vstack.push(ob0);
        while (!vstack.isEmpty()) {
            ob0 = (Object[]) vstack.pop();
            LitList cv = (LitList) ob0[0];
            LitList rll = (LitList) ob0[1];
            VarList fvars1 = (VarList) ob0[2];
            Double cur_cost = (Double) ob0[3];
            if (rll.isEmpty()) {
                vlist.add(ob0);
                continue;
            }
            // Group indexes refer to positions in rll, the list of literals still remaining.
            Object poss0[][] = all_poss(rll, fvars1, uvars);
            for (int i = 0; i < poss0.length; i++) {
                LitList new_cv = new LitList(cv.toLitArray());
                ArrayList ante1_arraylist = new LitList(rll.toLitArray());
                VarList new_fvars = new VarList(fvars1.toVarArray());
                Variable poss_vars[] = (Variable[]) poss0[i][0];
                int poss_ids[] = to_ints(poss0[i][1]);
                Arrays.sort(poss_ids);
                Object lcv[][] = new Object[poss_ids.length][2];
                // Indexes are sorted and removed from highest to lowest so earlier ones stay
                // valid; for example [1,3] removes 3 and then 1.
                for (int j = poss_ids.length - 1; j >= 0; j--) {
                    Literal plit = (Literal) ante1_arraylist.remove(poss_ids[j]);
                    lcv[j][0] = plit;
                    // Every literal in a group is priced against the same bindings, those in place
                    // before the group.
                    lcv[j][1] = new Double(getCost(plit, new_fvars));
                }

                // Arrays.sort on objects is stable, so equal costs keep their index order.
                Arrays.sort(lcv, sgs_cmp);
                new_fvars.removeAll(poss_vars);
                double dval0 = cur_cost.doubleValue();
                for (int j = 0; j < lcv.length; j++) {
                    Literal plit = (Literal) lcv[j][0];
                    Double pcost = (Double) lcv[j][1];
                    new_cv.addLiteral(plit);
                    dval0 += pcost.doubleValue();
                }

                Double new_cost = new Double(dval0);
                ob0 = new Object[4];
                ob0[0] = new_cv;
                ob0[1] = ante1_arraylist;
                ob0[2] = new_fvars;
                ob0[3] = new_cost;
                vstack.push(ob0);
            }

        }

        int size0 = vlist.size();
        ArrayList ret_list = new ArrayList();
        for (int i = 0; i < size0; i++) {
            Object first[] = (Object[]) vlist.get(i);
            Object ret_ob[] = new Object[2];
            ret_ob[0] = first[0];
            ret_ob[1] = first[3];
            ret_list.add(ret_ob);
        }

        return ret_list;
    }

    /**
     * Returns groups of the remaining literals that can run now, or an empty array when none can.
     */
    private Object[][] all_poss(LitList ante, VarList fvars, VarList uvars) {
        ArrayList poss_list = new ArrayList();
        int size0 = ante.size();
        for (int i = 0; i < size0; i++) {
            Literal lit = ante.litAt(i);
            if (!is_poss(lit, fvars, uvars))
                continue;
            Object pl[] = new Object[2];
            pl[0] = lit;
            pl[1] = new Integer(i);
            poss_list.add(pl);
        }

        if (poss_list.isEmpty())
            return new Object[0][]; else
            return group_poss(poss_list, fvars);
    }

    /**
     * Returns rows of [sorted Variable[] the literals would bind, ArrayList of Integer indexes].
     */
    private Object[][] group_poss(ArrayList poss_list, VarList fvars) {
        ArrayList ret_list = new ArrayList();
        int size0 = poss_list.size();
        for (int i = 0; i < size0; i++) {
            Object pl[] = (Object[]) poss_list.get(i);
            Variable vars[] = get_to_be_bound((Literal) pl[0], fvars);
            add_to_groups(ret_list, vars, (Integer) pl[1]);
        }

        Object ret_val[][] = new Object[ret_list.size()][];
        size0 = ret_list.size();
        for (int i = 0; i < size0; i++)
            ret_val[i] = (Object[]) ret_list.get(i);

        return ret_val;
    }

    /**
     * Sorts vars in place, then adds ante_id to the group whose variable array matches according
     * to ArrayUtils.pairEquals, or starts a new group.
     */
    private void add_to_groups(ArrayList groups, Variable vars[], Integer ante_id) {
        Arrays.sort(vars);
        boolean found_one = false;
        int size0 = groups.size();
        for (int i = 0; !found_one && i < size0; i++) {
            Object pl[] = (Object[]) groups.get(i);
            Variable grp_vars[] = (Variable[]) pl[0];
            if (ArrayUtils.pairEquals(vars, grp_vars)) {
                ArrayList ante_id_list = (ArrayList) pl[1];
                ante_id_list.add(ante_id);
                found_one = true;
            }
        }

        if (!found_one) {
            Object new_pl[] = new Object[2];
            new_pl[0] = vars;
            ArrayList new_ante_id_list = new ArrayList();
            new_ante_id_list.add(ante_id);
            new_pl[1] = new_ante_id_list;
            groups.add(new_pl);
        }
    }

    /**
     * Marks head arguments bound by hmode: a variable argument is bound, every variable in a
     * position the predicate mode calls ground is bound, and the last element of a concatenation
     * ArrayTerm is bound if it is a variable. Other terms leave their variables free. With no
     * predicate mode nothing is removed.
     */
    private void remove_bound_vars(Mode gm, Mode hmode, Term args[], VarList new_fvars) {
        if (gm == null)
            return;
        for (int i = 0; i < args.length; i++) {
            if (!hmode.isBound(i + 1))
                continue;
            if (args[i] instanceof Variable) {
                new_fvars.remove(args[i]);
                continue;
            }
            if (gm.isGround(i + 1)) {
                Variable vars[] = args[i].freeVars();
                for (int j = 0; j < vars.length; j++)
                    new_fvars.remove(vars[j]);

                continue;
            }
            if (args[i] instanceof ArrayTerm) {
                ArrayTerm at = (ArrayTerm) args[i];
                if (at.isConcatenation()) {
                    Term term0 = ((ArrayTerm) at).argAt(((ArrayTerm) at).length());
                    if (term0 instanceof Variable)
                        new_fvars.remove(term0);
                }
            }
        }

    }

    /**
     * For equality, if every variable on one side is already bound, the other side's variables are
     * returned; for example X = f(Y) with X bound gives Y. For other predicates, returns the
     * still-free variables at positions not coded "n" (all positions when the mode has no
     * non-binding code).
     */
    private Variable[] get_to_be_bound(Literal lit, VarList fvars) {
        VarList vl0 = new VarList();
        Predicate pred = (Predicate) lit.functor();
        if (pred.equals(eq_p)) {
            Variable var1[] = lit.argAt(1).freeVars();
            Variable var2[] = lit.argAt(2).freeVars();
            if (fvars.containsNone(var1))
                vl0.addAll(var2);
            else if (fvars.containsNone(var2))
                vl0.addAll(var1);
            return vl0.toVarArray();
        }
        Mode m0 = pred.getMode();
        if (!m0.hasNonBinding()) {
            Variable vars0[] = lit.freeVars();
            for (int j = 0; j < vars0.length; j++)
                if (fvars.contains(vars0[j]))
                    vl0.addVar(vars0[j]);

        } else {
            VarList args_vl = new VarList();
            int size0 = m0.size();
            for (int i = 1; i <= size0; i++) {
                if (m0.getCode(i) == "n")
                    continue;
                lit.argAt(i).freeVars(args_vl);
            }

            int size1 = args_vl.size();
            for (int k = 0; k < size1; k++) {
                Variable var0 = args_vl.varAt(k);
                if (fvars.contains(var0))
                    vl0.addVar(var0);
            }

        }
        return vl0.toVarArray();
    }

    /**
     * Negative literals may only run once they are ground under the current bindings.
     */
    private boolean is_poss(Literal lit, VarList fvars, VarList uvars) {
        Mode lit_mode = Mode.patternFor(lit, fvars);
        if ((lit.isPos() || lit_mode.isGround()) && mode_sat(lit, lit_mode, fvars, uvars))
            return true;
        else
            return false;
    }

    /**
     * The predicate mode must subsume the literal's pattern. At "n" positions, a variable that is
     * still free may not also appear at a non-"n" position of any body literal.
     */
    private boolean mode_sat(Literal lit, Mode lit_mode, VarList fvars, VarList uvars) {
        Mode m0 = lit.pred().getMode();
        if (!m0.subsumes(lit_mode))
            return false;
        if (!m0.hasNonBinding())
            return true;
        int msize = m0.size();
        for (int i = 1; i <= msize; i++) {
            Object code1 = m0.getCode(i);
            if (code1 != "n")
                continue;
            Variable vars[] = lit.argAt(i).freeVars();
            for (int j = 0; j < vars.length; j++)
                if (fvars.contains(vars[j]) && uvars.contains(vars[j]))
                    return false;

        }

        return true;
    }

    private int[] to_ints(Object ob) {
        ArrayList lst = (ArrayList) ob;
        int size0 = lst.size();
        int ints[] = new int[size0];
        for (int i = 0; i < size0; i++)
            ints[i] = ((Integer) lst.get(i)).intValue();

        return ints;
    }

    /**
     * Prices the body in its current order. Only head arguments that are plain variables are taken
     * as bound. After each literal, all of its variables count as bound. Unlike reorder, it starts
     * from 0 and does not clamp the result.
     */
    private double straight_cost(TransRule tr, Mode hmode) throws NoCostException {
        the_fvars.clear();
        tr.freeVars(the_fvars);
        Struct conc = tr.conclusion();
        Term args[] = conc.args();
        for (int i = 0; i < args.length; i++) {
            if (!(args[i] instanceof Variable) || !hmode.isBound(i + 1))
                continue;
            the_fvars.remove(args[i]);
        }

        double retval = 0D;
        int as0 = tr.anteSize();
        for (int i = 1; i <= as0; i++) {
            Literal lit = tr.anteAt(i);
            double lit_cost = getCost(lit, the_fvars);
            retval += lit_cost;
            Variable aVars[] = lit.freeVars();
            if (aVars != null)
                the_fvars.removeAll(aVars);
        }

        return retval;
    }

    /**
     * Checks in this order: a BuiltIn costs 1; a failing EDB literal costs 0; a group predicate is
     * charged rc_cost times 0.4 for a matching recursive call, 0.6 in a preferred mode, 1.3 with
     * all original arguments free, else 1. For example, rc_cost 10 gives 4, 6, 13 or 10. After
     * that comes the cost table (where -100 means absent, and all-free calls get ×1.3), and then
     * PredCosts.
     */
    public final double getCost(Literal lit, VarList fvars) throws NoCostException {
        Predicate pred = lit.pred();
        if (pred instanceof BuiltIn)
            return 1D;
        Mode lit_mode = Mode.patternFor(lit, fvars);
        if (pred instanceof EDBPred && isFailing((EDBPred) pred, lit_mode))
            return 0D;
        if (the_rc != null && ArrayUtils.contains(the_rc, pred)) {
            if (cur_hpred != null && cur_hmode != null && rec_match(pred, cur_hpred) && matches_orig_F(pred, lit_mode, cur_hmode))
                return rc_cost * 0.40000000000000002D;
            if (the_pm.prefered(pred, lit_mode))
                return rc_cost * 0.59999999999999998D;
            if (all_orig_F(pred, lit_mode))
                return rc_cost * 1.3D;
            else
                return rc_cost;
        }
        double ans = the_ct.getMaxCost(pred, lit_mode);
        if (ans != -100D) {
            if (all_orig_F(pred, lit_mode))
                return ans * 1.3D;
            else
                return ans;
        }
        ans = the_pc.cost(pred, lit_mode, lit, fvars);
        if (ans != -10000D)
            return ans;
        else
            throw new NoCostException("unregistered cost in " + lit, pred,
                lit_mode);
    }

    /**
     * Predicates match if they are equal, or if they have the same arity and the same name once a
     * TransPredPair is replaced by its parent.
     */
    private boolean rec_match(Predicate npred, Predicate cur_pred) {
        if (npred.equals(cur_pred))
            return true;
        if (npred.arity() != cur_pred.arity())
            return false;
        ConstSymbol npred0 = npred;
        ConstSymbol cur_pred0 = cur_pred;
        if (npred instanceof TransPredPair)
            npred0 = ((TransPredPair) npred).getParent();
        if (cur_pred instanceof TransPredPair)
            cur_pred0 = ((TransPredPair) cur_pred).getParent();
        if (npred0 != null && cur_pred0 != null && npred0.name().equals(cur_pred0.name()))
            return true;
        else
            return false;
    }

    /**
     * True when every original argument position is coded "f"; with no positions it is true.
     */
    private boolean all_orig_F(Predicate pred, Mode lit_mode) {
        for (int i = 1; i <= lit_mode.size(); i++) {
            if (TransPred.origPos(pred, i) && !lit_mode.getCode(i).equals("f"))
                return false;
        }

        return true;
    }

    /**
     * Over original positions (all positions if npred is not a TransPred), the two codes may
     * differ only when neither is "f"; for example b against f fails.
     */
    private static boolean matches_orig_F(Predicate npred, Mode lit_mode, Mode cur_mode) {
        TransPred new0 = null;
        if (npred instanceof TransPred)
            new0 = (TransPred) npred;
        for (int i = 1; i <= lit_mode.size(); i++) {
            if (new0 == null || new0.origPos(i)) {
                Object c1 = lit_mode.getCode(i);
                Object c2 = cur_mode.getCode(i);
                if (!c1.equals(c2) && (c1.equals("f") || c2.equals("f")))
                    return false;
            }
        }

        return true;
    }

    /**
     * -100 means no chances are registered for this predicate and mode.
     */
    private boolean isFailing(EDBPred pred, Mode lit_mode) {
        double chan = the_ct.getChances(pred, lit_mode);
        if (chan == -100D)
            throw new TransError("unregistered chances: " + pred.descString() + ", " + lit_mode);
        else
            return chan <= the_failing;
    }

    /**
     * Among the entries from cur_entry on, each later entry whose rule has equal content is folded
     * into the earlier one: both mode conditions are joined when the earlier has one, the higher
     * cost is kept, and the later entry is removed. The inner loop counts down, so removals don't
     * shift entries it has not yet visited.
     */
    private void merge_entries(int cur_entry) {
        int dup_id = -1;
        for (int outer = cur_entry; outer < the_vers.size();) {
            Object cur_0[] = (Object[]) the_vers.get(outer);
            Rule cur_rule = (Rule) cur_0[0];
            int size0;
            for (int inner = size0 = the_vers.size() - 1; inner > outer; inner--) {
                Object cur_1[] = (Object[]) the_vers.get(inner);
                Rule cur1_rule = (Rule) cur_1[0];
                if (!cur_rule.contentEquals(cur1_rule))
                    continue;
                ModeCondLit mcl0 = (ModeCondLit) cur_0[1];
                if (mcl0 == null) {
                    ModeCondLit mcl1 = (ModeCondLit) cur_1[1];
                } else
                if (cur_1[1] != null)
                    mcl0.add((ModeCondLit) cur_1[1]);
                Double cost0 = (Double) cur_0[2];
                Double cost1 = (Double) cur_1[2];
                cur_0[2] = cost0.compareTo(cost1) <= 0 ? cost1 : cost0;
                the_vers.remove(inner);
            }

            outer++;
        }

    }

    /**
     * Pending cost entry for the head predicate under this head mode; it reaches the_ct only in
     * set_new_rules.
     */
    private void add_costs(TransRule tr, Mode hmode, Double cost) {
        Object el0[] = new Object[3];
        el0[0] = tr.headPred();
        el0[1] = hmode != null ? (Object) new ModeCondLit(tr.conclusion(), hmode) : null;
        el0[2] = cost;
        the_costs.add(el0);
    }

    private void add_vers(TransRule tr, Mode hmode, Double cost) {
        Object el0[] = new Object[3];
        el0[0] = tr;
        el0[1] = hmode != null ? (Object) new ModeCondLit(tr.conclusion(), hmode) : null;
        el0[2] = cost;
        the_vers.add(el0);
    }

    /**
     * Natural log: ln(0) is negative infinity and a negative input gives NaN.
     */
    private static final double ln(double from) {
        return Math.log(from);
    }

    /**
     * Each setter clears the other two inputs so trans picks this one.
     */
    public final void setNonRecursive(Rule rule) {
        the_rule = rule;
        rec_rules = null;
        the_query = null;
    }

    public final void setRecursive(Rule rule[][]) {
        rec_rules = rule;
        the_rule = null;
        the_query = null;
    }

    public final void setQuery(Rule query) {
        the_query = query;
        the_rule = null;
        rec_rules = null;
    }

    public CostTable getCostTable() {
        return the_ct;
    }

    public double getRecursionFactor() {
        return the_rfac;
    }

    public double getFailingThreshold() {
        return the_failing;
    }

    public final TransRule[] getNewRules() {
        return new_rules;
    }

    static {
        // About 115.13.
        BIG_RULE_COST = new Double(ln(1E+050D));
    }

    static {
        NEG_ONE = new Double(-1D);
    }

    static {
        D1 = new Double(1.0D);
    }

    static {
        // orders [literal, cost] pairs by cost
        sgs_cmp = new Comparator() {

            // Orders [literal, Double cost] pairs by cost.
            public int compare(Object ob0, Object ob1) {
                return ((Double) ((Object[]) ob0)[1]).compareTo((Double) ((Object[]) ob1)[1]);
            }

            public boolean equals(Object obj) {
                return false;
            }

        };
    }

    /**
     * Stores the settings as given.
     */
    public CostTrans(double rfac, double failing, CostTable ct, PredCosts pc, PrefModes pm,
        CostUtils cus, Predicate epred, PrintWriter pwr) {
        the_rfac = rfac;
        the_failing = failing;
        the_ct = ct;
        the_pc = pc;
        the_pm = pm;
        the_cus = cus;
        eq_p = epred;
    }
}

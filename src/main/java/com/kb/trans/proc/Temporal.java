package com.kb.trans.proc;

import com.kb.logic.Constant;
import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.logic.util.ConstSymbolTable;
import com.kb.logic.util.LitEnum;
import com.kb.logic.util.LitList;
import com.kb.logic.util.MiscLogic;
import com.kb.logic.util.RuleList;
import com.kb.logic.util.StructHt;
import com.kb.logic.util.TermList;
import com.kb.logic.util.VarList;
import com.kb.trans.BuiltInLit;
import com.kb.trans.EDBPred;
import com.kb.trans.EDBRule;
import com.kb.trans.ENLit;
import com.kb.trans.ENPred;
import com.kb.trans.FlounderingException;
import com.kb.trans.IfThenElseLit;
import com.kb.trans.KBEDBPred;
import com.kb.trans.KBEDBRule;
import com.kb.trans.KBPiecesLit;
import com.kb.trans.KBPiecesPred;
import com.kb.trans.KBPiecesRule;
import com.kb.trans.KBTIFTerm;
import com.kb.trans.KBWILit;
import com.kb.trans.KBWIPred;
import com.kb.trans.KBWIRule;
import com.kb.trans.NonPredFunctException;
import com.kb.trans.TCont2Lit;
import com.kb.trans.TContainsLit;
import com.kb.trans.TDiffLit;
import com.kb.trans.TINameLit;
import com.kb.trans.TISLit;
import com.kb.trans.TInterLit;
import com.kb.trans.TMemberLit;
import com.kb.trans.TooManyNLitException;
import com.kb.trans.TransError;
import com.kb.trans.TransPred;
import com.kb.trans.TransRule;
import com.kb.trans.TransType;
import com.kb.trans.UnifyLit;
import com.kb.trans.util.ENPredGenerator;
import com.kb.trans.util.KBEDBPredGenerator;
import com.kb.trans.util.KBPiecesPredGen;
import com.kb.trans.util.KBWIPredGen;
import com.kb.trans.util.TemporalUtils;
import com.kb.trans.util.TransHt;
import com.kb.trans.util.TransMap;
import com.kb.util.ArrayUtils;

import java.util.Enumeration;

/**
 * Adds start and end time arguments to predicates that take them, and rewrites holds subgoals and
 * conclusions into their goals plus interval literals. All per-rule state is scratch space, reset
 * by initialize. A rule may have at most SG_MAX positive subgoals, since the arrays are fixed in
 * size.
 */
public class Temporal extends TransProc {

    public static final String ST_TAG = "t st";
    public static final String EN_TAG = "t en";
    public static final String NEG_SG = "neg sg";

    /**
     * The tag used to mark temporal interval computation literals.
     */
    public static final String POS_SG = "pos inters";

    /**
     * The tag which marks interval name computation literals.
     */
    public static final String TI_SG = "ti sg";

    public static final Constant START = new Constant("start"), NOW = new Constant("now");

    private boolean keep_vars = false, skip_hsd = false;

    private final TemporalUtils the_tu;
    private final ENPredGenerator the_enpg;
    private KBEDBPredGenerator the_kbeg;
    private KBPiecesPredGen the_kbpg;
    private KBWIPredGen the_kbwg;

    private final TransMap the_map, // predicate mappings
            rev_map; // reverse of predicate mappings (for edb find)

    private final RuleList ext_rules = new RuleList();

    private static final int SG_MAX = 50;

    /**
     * The index of the last used literal in the array of all positive
     * subgoals.
     */
    private int ap_last = -1;

    /**
     * The array containing all of the positive subgoals.
     */
    private final Literal[] all_psgs = new Literal[SG_MAX];

    /**
     * The index of the last used literal in the array of holds
     * positive subgoals.
     */
    private int hp_last = -1;

    /**
     * The array containing all of the holds positive subgoals.
     */
    private final Literal[] hi_psgs = new Literal[SG_MAX];

    /**
     * The index of the last used literal in the array of temporally
     * constrained positive subgoals.
     */
    private int tp_last = -1;

    /**
     * The array containing all of the temporally constrained (by the
     * holds subgoals) positive subgoals.
     */
    private final Literal[] tc_psgs = new Literal[SG_MAX];

    /**
     * The index of the last used literal in the array of
     * non-holds-not-temporally-constrained positive subgoals.
     */
    private int op_last = -1;

    /**
     * The array containing all of the non-holds non-temporally
     * constrained positive subgoals.
     */
    private final Literal[] other_psgs = new Literal[SG_MAX];

    /**
     * The hash table which holds the mappings from temporal object
     * arguments to context (holds) literals.
     */
    private final StructHt to2lits = new StructHt(-1, SG_MAX);

    /**
     * The hash table that holds the mappings from temporal object
     * arguments to time interval arguments.
     */
    private final StructHt to2ti = new StructHt(-1, SG_MAX);

    private final VarList the_fvars = new VarList();

    /**
     * Boolean member that records whether the stratification test
     * should be performed for temporal terminological negated
     * subgoals.
     */
    private boolean strat_test = false, assume_nonstrat = false;

    private Rule the_rule;

    private TransRule new_rule;

    /**
     * The Constructor for objects of this class.
     * @param the_tu the TemporalUtils for all details of transformation
     * from input to output.
     * @param the_map the mappings between input predicates and concrete
     * predicates.
     * @param the_enpg the (extensional) encapsulation predicate
     * generator.
     */
    public Temporal(TemporalUtils the_tu, TransMap the_map, ENPredGenerator the_enpg) {
        this.the_tu = the_tu;
        this.the_map = the_map;
        rev_map = this.the_map.reverse();
        this.the_enpg = the_enpg;
    }

    /**
     * EDB rules are checked first, then facts, then rules without holds; everything else takes the
     * holds path. rep_ti_vars runs last because it reads to2ti as filled by the translation.
     */
    protected final void trans() throws ConcAndNegTOException, NegHIGoalException, FlounderingException, TemporalException, NonPredFunctException, HSDFactException, HSDConcException, NonLitHIGoalException, TooManyNLitException {
        new_rule = buildTransRule(the_rule);
        // Collects every variable already in the rule, so that new_var and new_vars pick names
        // that cannot clash with it.
        the_fvars.clear();
        new_rule.freeVars(the_fvars);

        // Must run before handle_meta_lits and every later step, because gets_targs is true only
        // for mapped TransPreds that have an ST_TAG position.
        replace_functors(new_rule);
        handle_meta_lits(new_rule);

        if (new_rule instanceof EDBRule) {
            trans_edb();

        } else if (new_rule.isFact()) {
            trans_fact();

        } else if (basic_format(new_rule)) {
            trans_basic();

        } else if (skip_hsd == false) {
            convert_hsd();
            trans_holdsIn();
        } else {
            trans_holdsIn();
        }

        if (keep_vars == true) {
            rep_ti_vars();
        }
    }

    /**
     * Method that adds extra UnifyLit's to the result of the
     * translation process in order to replace all time interval
     * variables with their interval expressions.
     */
    private void rep_ti_vars() {
        Term the_vars[][] = getVarMapping();
        if ((the_vars == null) || (the_vars.length == 0)) {
            return;
        }

        the_fvars.clear();
        new_rule.freeVars(the_fvars);

        for (int ii = 0; ii < the_vars.length; ii++) {
            Variable temp_var = (Variable) the_vars[ii][0];
            // Only variables that no longer occur in the rule get a UnifyLit binding them to their
            // interval expression. Adding each one to the_fvars keeps later fresh names distinct.
            if (!the_fvars.contains(temp_var)) {
                KBTIFTerm new_expr = new KBTIFTerm(the_vars[ii][1], the_vars[ii][2]);

                new_rule.addAnte(new UnifyLit(temp_var, new_expr), TI_SG);
                the_fvars.addVar(temp_var);
            }
        }
    }

    /**
     * Method which will convert HSD lits to HI lits.
     * @throws HSDConcException if the conclusion literal is has
     * holdsSometimeDuring.
     */
    private void convert_hsd() throws HSDConcException {
        Literal the_ante = null;
        Term the_to_term = null, the_temp_var = null;

        // holdsSometimeDuring is accepted only in antecedents.
        if (the_tu.isHSD(new_rule.conclusion().functor())) {
            throw new HSDConcException("has a holdsSometimeDuring conclusion.", the_rule);
        }

        // Walks backwards from the last antecedent (1-based), so the tsub literal inserted at ii +
        // 1 never shifts a position still to be visited.
        for (int ii = new_rule.anteSize(); ii >= 1; ii--) {
            the_ante = new_rule.anteAt(ii);

            if (!the_tu.isHSD(the_ante.functor())) {
                continue;
            }
            the_to_term = the_tu.getHITO(the_ante);

            // The holds keeps its goal but gets a fresh T as temporal object; the original object
            // is linked to T by a TSub literal placed right after it.
            the_temp_var = new_rule.newVar("T");

            the_ante.setFunctor(the_tu.getHI());
            the_tu.setHITO(the_ante, the_temp_var);

            Literal the_tsub = new Literal(the_tu.getTSub(), the_to_term, the_temp_var);

            new_rule.insertAnteAt(the_tsub, ii + 1);
        }
    }

    /**
     * @throws NonLitHIGoalException if the goal of the holds is not a
     * predicate symbol expression.
     */
    private void trans_holdsIn() throws ConcAndNegTOException, NegHIGoalException, FlounderingException, NonLitHIGoalException, TooManyNLitException, TemporalException {
        Literal the_conc = new_rule.conclusion();
        Literal[] the_nlits = new_rule.negAntes();
        TInterLit the_tinter = null;

        // all_psgs must be loaded first, since the next three calls filter it, and to2lits is
        // built from hi_psgs.
        get_all_psgs(); // load the compressed ante
        get_hi_psgs(); // load the compressed holds ante
        get_tc_psgs(); // load tc_psgs from all_psgs
        get_non_hi_non_tc_lits(); // load other_psgs from all_psgs
        get_hi_tos(); // load to2lits from hi_psgs

        Term st_time = new_var("SP"), // compressed time points
                en_time = new_var("EP"),
                st_cont = new_var("SF"), // final time points
                en_cont = new_var("EF");

        // check to make sure no temp obj only in neg ante and conc
        if (the_nlits == null) {
            the_nlits = new Literal[0];
        }

        for (int ii = 0; ii < the_nlits.length; ii++) {
            if (the_tu.isHI(the_nlits[ii].functor())) {
                Term the_to = the_tu.getHITO(the_nlits[ii]);

                // A temporal object that occurs in a negated holds and in the conclusion but in no
                // positive subgoal cannot be bound, so ConcAndNegTOException is thrown.
                if (!MiscLogic.containsByCont(the_to, all_psgs, ap_last) && the_conc.containsByCont(the_to)) {
                    throw new ConcAndNegTOException("neg TO in conc only");
                }

                test_hi_goal(the_tu.getHIGoal(the_nlits[ii]), the_rule);
            }
        }

        if (the_tu.isHI(the_conc.functor())) {
            test_hi_goal(the_tu.getHIGoal(the_conc), the_rule);
        }

        for (int ii = 0; ii <= hp_last; ii++) {
            test_hi_goal(the_tu.getHIGoal(hi_psgs[ii]), the_rule);
        }

        Variable[][] the_vars = expand_lits(other_psgs, op_last);

        // get the times for the tc args
        build_to2ti(); // creates a new ti var pair for each temp obj lit

        replace_args(tc_psgs, tp_last, to2ti);

        for (java.util.Enumeration e = to2lits.keys(); e.hasMoreElements();) {
            Term the_to = (Term) e.nextElement();
            LitList div_sgs = (LitList) to2lits.get(the_to);

            boolean scatter = (MiscLogic.containsByCont(the_to, other_psgs, op_last) || !is_hito(the_to, the_conc));
            trans_HIs(the_to, div_sgs, scatter);
        } // for e

        // Only other_psgs that received time arguments are counted here. None gives START/NOW, one
        // passes its own times through, and more are combined by a TInterLit.
        switch (the_vars[0].length) {
            case 0: // no positive subgoals
                st_time = START; // use start
                en_time = NOW; // use now
                the_tinter = null;
                break;
            case 1: // one positive subgoal
                st_time = the_vars[0][0]; // use just starting time of subgoal
                en_time = the_vars[1][0]; // use just ending time of subgoal
                the_tinter = null; // no need for interval
                break;
            default: // more than one positive subgoal
                Term[] s_whole = new Term[the_vars[0].length], e_whole = new Term[the_vars[0].length];

                System.arraycopy(the_vars[0], 0, s_whole, 0, s_whole.length);
                System.arraycopy(the_vars[1], 0, e_whole, 0, s_whole.length);

                the_tinter = new TInterLit(s_whole, e_whole, st_time, en_time);
        } // switch

        boolean from_neg = false;
        if (the_nlits.length != 0) {
            if (the_tinter != null) {
                // With negations present the interval literal is inserted at the index
                // MiscLogic.minInd gives for the negated literals, not appended.
                int max_pos = MiscLogic.minInd(new_rule, the_nlits);
                new_rule.insertAnteAt(the_tinter, max_pos, POS_SG);
            }

            from_neg = handle_hi_negs(the_nlits, st_time, en_time, st_cont, en_cont);
        } else {
            if (the_tinter != null) {
                new_rule.addAnte(the_tinter, POS_SG);
            }
        } // not a special case

        // A translated terminological negation produces the final SF/EF interval, and the
        // conclusion must use it instead of the compressed SP/EP.
        if (from_neg == true) {
            handle_conc(the_conc, st_cont, en_cont);
        } else {
            handle_conc(the_conc, st_time, en_time);
        }
    } // trans_holdsIn

    /**
     * Method that will deal with all of the negated subgoals for a
     * rule. The holds negations will be taken care of here,
     * terminological negations will be left up to a different method.
     * @param the_lits the list of all negated subgoals for the input
     * rule.
     * @param st_spos the compressed starting time point.
     * @param en_spos the compressed final time point.
     * @param st_cont the final starting time interval point.
     * @param en_cont the final ending time interval point.
     * @return boolean that will be true if we must use the final time
     * interval below.
     * @throws TooManyNLitException if we have more than one
     * terminological negated subgoal.
     */
    private boolean handle_hi_negs(Literal[] the_lits, Term st_spos, Term en_spos, Term st_cont, Term en_cont) throws TooManyNLitException, TemporalException, FlounderingException {
        int saw_one = 0;

        for (int ii = 0; ii < the_lits.length; ii++) {
            Term the_functor = the_lits[ii].functor();

            if (the_tu.isHI(the_functor)) {

                Term the_to = the_tu.getHITO(the_lits[ii]);

                // scatter is true when the temporal object also occurs in a non-holds,
                // non-constrained subgoal.
                add_hi_negs(the_lits[ii], MiscLogic.containsByCont(the_to, other_psgs, op_last));
            } else if (the_tu.getsTArgs(the_functor)) {
                // Only one terminological negated subgoal needing time arguments is allowed. Other
                // negations that are neither holds nor timed are left untouched.
                saw_one++;

                if (saw_one > 1) {
                    throw new TooManyNLitException("More than one negated subgoal needed temporal arguments. " + the_rule);
                }

                handle_tnhi_negs(st_spos, en_spos, st_cont, en_cont, the_lits[ii]);
            }
        }

        // True when a terminological negation set the final interval.
        return (saw_one > 0);
    }

    /**
     * Method that will test to determine if the input term is in a
     * holds literal.
     * @param the_term the Term to check.
     * @param the_lit the Struct (Literal) to check within.
     */
    private boolean is_hito(Term the_term, Struct the_lit) {
        // Within a holds-type literal only its temporal object and, recursively, its goal are
        // searched. Other structs are searched through all arguments.
        if ((the_lit instanceof Literal) && (the_tu.isHIType(the_lit.functor()) == true)) {
            Literal the_hi = (Literal) the_lit;
            Term the_hito = the_tu.getHITO(the_hi);

            if (the_term.equals(the_hito)) {
                return true;
            }

            Term the_sub = the_tu.getHIGoal(the_hi);

            if (the_sub instanceof Struct) {
                return is_hito(the_term, (Struct) the_sub);
            } else {
                return false;
            }
        }

        int len = the_lit.length();

        for (int ii = 1; ii <= len; ii++) {
            Term the_arg = the_lit.arg(ii);

            if (the_arg instanceof Struct) {
                if (is_hito(the_term, (Struct) the_arg) == true) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The method that will test if the input goal for a holds fits the
     * specification.
     * @param the_goal the goal of a holds.
     * @param the_rule the rule in which this is a goal of.
     * @throws NonLitHIGoalException if the goal of the holds is not a
     * predicate symbol expression.
     * @throws NegHIGoalException if the goal of the holds is negative.
     */
    private void test_hi_goal(Term the_goal, Rule the_rule) throws NonLitHIGoalException, NegHIGoalException {
        // A holds goal must be a positive literal.
        if (!(the_goal instanceof Literal)) {
            throw new NonLitHIGoalException("a non-literal goal in a holdsIn.", the_rule);
        }

        Literal the_lit = (Literal) the_goal;

        if (the_lit.isNeg() == true) {
            throw new NegHIGoalException("neg goal in a holdsIn", the_rule);
        }
    }

    /**
     * Method that will take care of the conclusion of the input rule.
     * @param the_conc the conclusion literal.
     * @param st_cont the starting time point to use.
     * @param en_cont the ending time point to use.
     */
    private void handle_conc(Literal the_conc, Term st_cont, Term en_cont) {
        if (the_tu.isHI(the_conc.functor()) == false) { // no holds in conc
            if (gets_targs(the_conc.functor())) {
                add_targs(the_conc, st_cont, en_cont);
            }
        } else { // conclusion has holds
            Literal the_goal = null;
            Term the_conc_to = the_tu.getHITO(the_conc);
            Struct the_lit = (KBTIFTerm) to2ti.get(the_conc_to);

            // The passed-in time points are discarded in favour of the interval already assigned
            // to this temporal object.
            if (the_lit != null) { // is a positive subgoal
                st_cont = the_lit.arg(1);
                en_cont = the_lit.arg(2);
            } else if (MiscLogic.containsByCont(the_conc_to, other_psgs, op_last)) {
                // only in non-holds, non-temporally constrained subgoals
                new_rule.addAnte(new TINameLit(the_conc_to, st_cont, en_cont));
                // Recorded so that getVarMapping and rep_ti_vars see this interval too.
                to2ti.put(the_conc_to, new KBTIFTerm(st_cont, en_cont));
            } else if (MiscLogic.containsByCont(the_conc_to, tc_psgs, tp_last)) {
                // need new intervals to translate
                int the_sum = 0;

                for (int ii = 0; ii <= tp_last; ii++) {
                    if (tc_psgs[ii].contains(the_conc_to)) {
                        the_sum++;
                    }
                }

                // Several constrained subgoals each get their own interval, combined by
                // tc_arg_tinter. A single one shares the given time points.
                if (the_sum > 1) {
                    tc_arg_tinter(the_conc_to, the_sum, st_cont, en_cont);
                } else {
                    to2ti.put(the_conc_to, new KBTIFTerm(st_cont, en_cont));

                }
            } else {
                throw new TransError("conc temporal object argument is not in a positive subgoal?", the_rule);
            }

            the_goal = (Literal) the_tu.getHIGoal(the_conc);

            new_rule.replaceConc(the_goal);

            if (gets_targs(the_goal.functor())) {
                add_targs(the_goal, st_cont, en_cont);
            }
        }
    }

    /**
     * Method that will add ti's where they did not previously exist.
     * @param the_to the temporal object to replace in all of the
     * temporally constrained subgoals.
     * @param the_sum the number of temporally constrained subgoals that
     * we are going to have to deal with.
     * @param st_cont the saved final starting time variable.
     * @param en_cont the saved final ending time variable.
     */
    private void tc_arg_tinter(Term the_to, int the_sum, Term st_cont, Term en_cont) {
        Variable st_temp = new_var("S"), en_temp = new_var("E");

        // Maps the object to fresh variables, while each constrained subgoal containing it gets
        // its own interval expression below.
        to2ti.put(the_to, new KBTIFTerm(st_temp, en_temp));

        Variable[] st_vars = new_vars(the_sum, "S"), en_vars = new_vars(the_sum, "E");

        Term[] from = new Term[1], to = new Term[1];
        from[0] = the_to;

        for (int ii = 0, ij = 0; ii <= tp_last; ii++) {
            if (tc_psgs[ii].contains(the_to)) {
                // st_vars[ij] is read before ij++ in the second index runs, so each constrained
                // subgoal gets one matching S/E pair.
                Term new_expr = new KBTIFTerm(st_vars[ij], en_vars[ij++]);

                to[0] = new_expr;
                tc_psgs[ii].replaceExprs(from, to);
            }
        }

        int max_pos = max_index(tc_psgs, tp_last);
        TInterLit the_tinter = new TInterLit(st_vars, en_vars, st_cont, en_cont);

        // Inserted right after the last temporally constrained subgoal.
        new_rule.insertAnteAt(the_tinter, max_pos + 1);
    }

    private void trans_HIs(Term the_to, LitList the_lst, boolean scatter) {
        Struct the_lit = (KBTIFTerm) to2ti.get(the_to);

        Term st_int = the_lit.arg(1), // starting interval term
                en_int = the_lit.arg(2); // ending interval term

        // A variable temporal object that is neither scattered into other subgoals nor absent from
        // the conclusion's holds lends its own interval variables to the goals directly, and no
        // containment literal is needed.
        boolean use_vars = (scatter == false) && (the_to instanceof Variable);

        Term st_goal = (use_vars == true) ? st_int : new_var("S");
        Term en_goal = (use_vars == true) ? en_int : new_var("E");

        Literal[] the_goals = new Literal[the_lst.size()];

        // Holds literals are replaced in place by their goals; st_pos is the largest replaced
        // index, and the following literals go in right after it in the order interval, name,
        // containment.
        int st_pos = replace_with_goals(the_lst, the_goals, new_rule);

        if (the_goals.length == 1) {
            add_targs(the_goals[0], st_goal, en_goal); // adds needed targs
        } else {
            Variable[][] the_vars = expand_lits(the_goals, the_goals.length - 1);
            Literal the_tinter = new TInterLit(the_vars[0], the_vars[1], st_goal, en_goal);

            new_rule.insertAnteAt(the_tinter, ++st_pos, POS_SG);
        }

        if (use_vars == true) {
            return;
        }

        // may need to name the ti if constants or nil structs
        if (!(st_int.isGround()) || !(en_int.isGround())) {
            Literal the_tiname = new TINameLit(the_to, st_int, en_int);

            new_rule.insertAnteAt(the_tiname, ++st_pos);
        }

        Literal the_incont = new TContainsLit(st_goal, en_goal, st_int, en_int);

        new_rule.insertAnteAt(the_incont, ++st_pos);
    } // trans_HIs

    /**
     * Method which will replace all of the literals in the rule (passed
     * in as second argument) in the_lst (LitList) with their
     * respective goals.
     * @param the_lst the list of literals that we want goals from.
     * @param the_goals the array in which we want to place all of the
     * goals.
     * @param the_rule the rule in which these literals appear, and in which
     * their respective goals will replace them.
     */
    private int replace_with_goals(LitList the_lst, Literal[] the_goals, Rule the_rule) {
        // Returns the largest antecedent index replaced, or -1 when the_goals is empty. the_lst
        // must supply at least the_goals.length literals.
        int pos = -1;
        LitEnum lits = the_lst.literals();
        Literal the_lit = null;

        for (int ii = 0; ii < the_goals.length; ii++) {
            the_lit = lits.nextLit();
            int old_pos = -1;

            the_goals[ii] = (Literal) the_tu.getHIGoal(the_lit);
            old_pos = the_rule.indexOfAnte(the_lit);
            the_rule.replaceAnteAt(the_goals[ii], old_pos);

            if (pos < old_pos) {
                pos = old_pos;
            }
        }

        return pos;
    }

    private Variable new_var(String var_name) {
        Variable the_var = MiscLogic.newVar(var_name, the_fvars);

        the_fvars.add(the_var);

        return the_var;
    }

    private Variable[] new_vars(int the_num, String base_name) {
        Variable[] the_vars = MiscLogic.newVars(the_num,
                base_name,
                the_fvars);

        for (int ii = 0; ii < the_vars.length; ii++)
         {
            the_fvars.addVar(the_vars[ii]);
        }

        return the_vars;
    }

    /**
     * Method which will build the to2ti hash table. Since not every
     * temoral object argument may appear in the conclusion, we will
     * maintain a separate hash table holding times that every temporal
     * object appears in a holds.
     */
    private void build_to2ti() {
        int to_ct = to2lits.size();
        Variable[] st_tss = new_vars(to_ct, "S");
        Variable[] en_tss = new_vars(to_ct, "E");

        // Cleared first, since handle_conc and tc_arg_tinter add further entries later in the same
        // run.
        to2ti.clear();

        Term the_to = null;
        Enumeration hito_keys = to2lits.keys();
        int spot = -1;
        KBTIFTerm the_expr = null;

        while (hito_keys.hasMoreElements()) {
            the_to = (Term) hito_keys.nextElement();
            the_expr = null;

            if (the_to instanceof KBTIFTerm) {
                the_expr = (KBTIFTerm) the_to;
            } else {

                Term[] the_ints = the_tu.getSE(the_to);
                if (the_ints != null) {
                    the_expr = new KBTIFTerm(the_ints[0], the_ints[1]);
                } else {
                    // Java evaluates left to right, so ++spot runs before en_tss[spot] is read and
                    // both arrays use the same index, starting at 0. Fresh pairs are used only for
                    // objects that are neither KBTIFTerms already nor resolved by getSE.
                    the_expr = new KBTIFTerm(st_tss[++spot], en_tss[spot]);
                }
            }

            to2ti.put(the_to, the_expr);
        }
    }

    /**
     * Method which will replace the temporal objects in all of the
     * input literals with their new temporal terms.
     * @param the_lits the literals in which we want to replace old
     * temporal objects with new temporal terms.
     * @param the_last the last valid index in the array.
     * @param the_hash the mappings from old temporal objects (things
     * that we are trying to replace) to their new ti's.
     */
    private void replace_args(Struct[] the_lits, int the_last, StructHt the_hash) {
        Term pos0 = null;

        // Only top-level arguments (1-based) are replaced. Nested occurrences are left as they
        // are.
        for (int ii = 0; ii <= the_last; ii++) {
            int lit_len = the_lits[ii].length();
            for (int ij = 1; ij <= lit_len; ij++) {
                if ((pos0 = (Term) the_hash.get(the_lits[ii].argAt(ij))) != null) {
                    the_lits[ii].replaceArgAt(pos0, ij);
                }
            }
        }
    }

    /**
     * Method that will group all of the holds lits according to their
     * temporal objects.
     */
    private void get_hi_tos() {
        to2lits.clear();

        Term the_to = null;
        LitList div_lits = null;

        // Literals with the same temporal object share one list, in subgoal order.
        for (int ii = 0; ii <= hp_last; ii++) {
            the_to = the_tu.getHITO(hi_psgs[ii]);
            div_lits = (LitList) to2lits.get(the_to);

            if (div_lits == null) {
                div_lits = new LitList(5);
                to2lits.put(the_to, div_lits);
            }

            div_lits.addLit(hi_psgs[ii]);
        }
    }

    /**
     * Method which will get all of the temporally constrained positive
     * subgoals.
     */
    private void get_tc_psgs() {
        tp_last = -1;
        for (int ii = 0; ii <= ap_last; ii++) {
            if (the_tu.isTC(all_psgs[ii].functor()) == true) {
                tc_psgs[++tp_last] = all_psgs[ii];
            }
        }
    }

    /**
     * Method which will get all positive subgoals that do not have
     * holds and are not temporally constrained.
     */
    private void get_non_hi_non_tc_lits() {
        Term the_pred = null;

        op_last = -1;

        for (int ii = 0; ii <= ap_last; ii++) {
            the_pred = all_psgs[ii].functor();

            if ((the_tu.isHIType(the_pred) == false) && (the_tu.isTC(the_pred) == false)) {
                other_psgs[++op_last] = all_psgs[ii];
            }
        }
    }

    /**
     * Method which will load hi_psgs from all_psgs.
     */
    private void get_hi_psgs() {
        hp_last = -1;

        for (int ii = 0; ii <= ap_last; ii++) {
            if (the_tu.isHIType(all_psgs[ii].functor())) {
                hi_psgs[++hp_last] = all_psgs[ii];
            }
        }
    }

    /**
     * Method that will get the first negated subgoal of the input rule,
     * or null if there is none.
     */
    private Literal get_nlit(Rule the_rule) {
        Literal[] the_lits = the_rule.negAntes();

        if ((the_lits != null) && (the_lits.length > 0)) {
            return the_lits[0];
        }
        return null;
    }

    private void replace_functors(Struct the_rule) throws NonPredFunctException {
        if (the_rule instanceof Literal) {
            Term old_functor = the_rule.functor(), new_functor;

            if (!(old_functor instanceof Predicate)) {
                throw new NonPredFunctException("pred functor expected for literals", the_rule);
            }

            // Functors with no mapping, or mapped to themselves, are left unchanged. A literal
            // whose functor is not a Predicate throws NonPredFunctException.
            new_functor = (Term) the_map.get(old_functor);

            if (new_functor != null && new_functor != old_functor) {
                the_rule.setFunctor(new_functor);
            }
        }

        int arg_ct = the_rule.length();

        for (int ii = 1; ii <= arg_ct; ii++) {
            Term arg_term = the_rule.argAt(ii);

            if ((arg_term instanceof Struct)) {
                replace_functors((Struct) arg_term);
            }
        }
    }

    /**
     * Method that will find all of the literals nested as arguments in
     * the rule and add time arguments to them if necessary.
     */
    private void handle_meta_lits(Rule the_rule) {
        meta_lits_aux(the_rule.conclusion());

        int ant_size = the_rule.anteSize();

        for (int ii = 1; ii <= ant_size; ii++) {
            meta_lits_aux(the_rule.anteAt(ii));
        }
    }

    /**
     * Method that will go through a literal and add time arguments to
     * the literals nested within it; holds literals are skipped.
     * @param the_struct the Struct in which we are wanting to
     * transform.
     */
    private void meta_lits_aux(Struct the_struct) {
        // Holds literals are skipped here; their goals get times in trans_HIs.
        if ((the_struct instanceof Literal) && (the_tu.isHIType(the_struct.functor()) == true)) {
            return;
        }

        int len = the_struct.length();

        for (int ii = 1; ii <= len; ii++) {
            Term the_arg = the_struct.argAt(ii);

            if (the_arg instanceof Formula) {
                meta_lits_aux((Formula) the_arg);
            } else if ((the_arg instanceof Literal) && gets_targs(((Struct) the_arg).functor())) {
                // Each nested literal gets its own fresh S/E pair.
                add_targs((Literal) the_arg, new_var("S"), new_var("E"));
            }
        } // for ii
    } // meta_lits_aux

    private void trans_fact() throws HSDFactException {
        Literal the_fact = new_rule.getFact();
        Term the_pred = the_fact.functor();

        if (the_tu.isHSD(the_pred) == true) {
            throw new HSDFactException("unable to handle holdsSometimeDuring facts.", the_fact);
        }

        if (the_tu.isHI(the_pred) == true) {
            handle_hi_fact(the_fact, the_pred);
            return;
        }

        if (!gets_targs(the_pred)) {
            return;
        }

        // EDB predicates take just a start argument.
        if (the_pred instanceof EDBPred) {
            int the_pos = ((EDBPred) the_pred).getPos(ST_TAG);
            the_fact.insertArgAt(START, the_pos);
        } else {
            add_targs(the_fact, START, NOW);
        }
    } // trans_fact

    /**
     * Method which will deal with holds facts.
     * @param the_fact the fact that has all of the time intervals.
     * @param the_pred the functor of the fact.
     */
    private void handle_hi_fact(Literal the_fact, Term the_pred) {
        Literal the_goal = (Literal) the_tu.getHIGoal(the_fact);
        new_rule.replaceFact(the_goal);

        the_pred = the_goal.functor();

        if (!gets_targs(the_pred)) {
            return;
        }

        Term the_to = the_tu.getHITO(the_fact);

        if (the_pred instanceof EDBPred) {
            handle_hi_edb(the_to, the_goal, (EDBPred) the_pred);
            return;
        }

        // An unconstrained variable temporal object that does not occur in the goal covers all
        // time, so the fact gets START/NOW.
        if ((the_to instanceof Variable) && (the_goal.contains(the_to) == false)) {
            add_targs(the_goal, START, NOW);
            return;
        }

        // Otherwise the fact turns into a rule whose body names the interval of the temporal
        // object.
        Variable st_int = new_var("S"), en_int = new_var("E");
        Literal the_ti = new TINameLit(the_to, st_int, en_int); // name the interval

        new_rule.addAnte(the_ti, POS_SG);

        add_targs(the_goal, st_int, en_int);
    }

    /**
     * Method which will handle the situation where we have a
     * holds(edb-pred(...)) as a fact.
     * @param the_to the temporal object.
     * @param the_lit the EDB literal that the interval will be put on
     * the front of.
     * @param the_pred the EDBPred that the EN pred will be build off
     * of.
     */
    private void handle_hi_edb(Term the_to, Literal the_lit, EDBPred the_pred) {
        Literal the_eni = null, the_ti = null;
        Term[] se = null;
        Term st_int = null, en_int = null;
        TransRule the_rule = null;

        // The interval comes from getSE when known. Otherwise START/NOW for an unconstrained
        // variable, else fresh variables.
        if ((se = the_tu.getSE(the_to)) != null) {
            st_int = se[0];
            en_int = se[1];
        } else if ((the_to instanceof Variable) && (the_lit.contains(the_to) == false)) {
            st_int = START;
            en_int = NOW;
        } else {
            st_int = new_var("S");
            en_int = new_var("E");
        }

        Term the_arg = get_aid_arg(the_lit);

        int pos = the_pred.getPos(ST_TAG);
        if (pos == -1) {
            throw new TransError("no st pos for EDBPred: " + the_pred);
        }

        // The EDB literal stores only the start time. The end time goes into a separate EN rule
        // keyed by the AID argument.
        the_lit.insertArgAt(st_int, pos);

        ENPred the_enp = the_enpg.genENPred(the_pred);

        the_eni = new ENLit(the_enp, the_arg, en_int);

        // Fresh interval: the EN rule derives the end from a TINameLit, and a clone of that
        // literal also goes into this rule so the two rules do not share one literal object. Known
        // end other than NOW: a plain EN fact. START/NOW: no EN rule.
        if ((se == null) && (st_int != START)) {
            the_ti = new TINameLit(the_to, st_int, en_int);
            the_rule = new TransRule(the_eni, new Literal[]{the_ti});
            the_rule.setTag(POS_SG, 1);
            ext_rules.addRule(the_rule);
            the_ti = (Literal) the_ti.deepClone();
            new_rule.addAnte(the_ti, POS_SG);
        } else if (en_int != NOW) {
            the_rule = new TransRule(the_eni, new Literal[0]);

            ext_rules.addRule(the_rule);
        }
    }  // handle_hi_edb

    /*
     * 	 =======================================================
     * 	==					=
     * 	==   	BASIC_FORMAT METHODS    =
     * 	==					=
     * 	=======================================================
     */
    /**
     * Method which will take in a Rule and determine if it is in
     * basic_format (i.e. has at least one positive subgoal and no
     * holds literals).
     * @param the_rule the rule to be tested.
     * @return boolean true if the rule fits the basic_format profile,
     * false otherwise.
     */
    public final boolean basic_format(Rule the_rule) {
        // Needs at least one positive antecedent and no holds-type literal.
        if (the_rule.posAnteSize() < 1) {
            return false;
        }

        Literal[] the_lits = the_rule.literals();

        for (int ii = 0; ii < the_lits.length; ii++) {
            if (the_tu.isHIType(the_lits[ii].functor()) == true) {
                return false;
            }
        }
        return true;
    }

    protected final void initialize() {
        super.initialize();
        new_rule = null;
        ext_rules.clear();
        to2lits.clear();
        to2ti.clear();
        the_fvars.clear();
        // The literal arrays are not cleared; resetting the last indices is enough, because
        // readers stop at them.
        ap_last = -1;
        hp_last = -1;
        tp_last = -1;
        op_last = -1;
    }

    /*
     * 	=======================================================
     * 	==					=
     * 	==   	BASIC RULE TRANSFORMATION    =
     * 	==		FUNCTIONS & METHODS	=
     * 	==					=
     * 	=======================================================
     */
    /**
     * Method which will do the basic translation of a rule.
     */
    private void trans_basic() throws TooManyNLitException, TemporalException {
        Term st_time = null, en_time = null, st_res = null, en_res = null;
        BuiltInLit the_tinter = null;
        Literal[] the_negs = null;
        Literal the_conc = null;
        boolean conc_tc = false, from_hi = false;
        Variable st_var = null, en_var = null;
        int the_max = -1;

        // EDB subgoals are rewritten before the positive subgoals are collected, so later steps
        // see the KBEDB literals.
        replace_edb_sgs(new_rule);

        the_conc = new_rule.conclusion();
        the_negs = new_rule.negAntes();

        get_all_psgs();

        conc_tc = gets_targs(the_conc.functor());

        // A directive conclusion never gets time arguments, and its timed negated subgoals just
        // take the compressed times.
        from_hi = new_rule.isDirective();

        // result time variables S and E, compressed time variables SP and EP
        st_var = new_var("S");
        en_var = new_var("E");
        st_time = new_var("SP");
        en_time = new_var("EP");
        st_res = st_var;
        en_res = en_var;

        // A single untimed positive subgoal leaves the rule unconstrained in time, so START/NOW
        // are used.
        if (ap_last == 0) {	// one positive ante, no holds

            if (gets_targs(all_psgs[0].functor())) {
                add_targs(all_psgs[0], st_time, en_time);
            } else {
                st_time = START;
                en_time = NOW;
            }
        } // 1 psg
        else if (ap_last > 0) {		// more than one pos ante

            Variable[][] the_vars = expand_lits(all_psgs, ap_last);	// ret targ vars

            if ((the_vars.length == 0) || (the_vars[0].length == 0)) {
                st_time = START;
                en_time = NOW;
            } else {
                the_max = max_index(all_psgs, ap_last);

                // With one timed subgoal a TCont2Lit is added only when the conclusion needs
                // times. With several, a TInterLit combines them. Either goes right after the last
                // positive subgoal.
                if (the_vars[0].length == 1) {	// time interval

                    if (gets_targs(the_conc.functor())) {
                        the_tinter = new TCont2Lit(the_vars[0][0], the_vars[1][0],
                                st_time, en_time);
                    }
                } else {			// really an interval
                    the_tinter = new TInterLit(the_vars[0], the_vars[1],
                            st_time, en_time);
                }

                if (the_tinter != null) {
                    new_rule.insertAnteAt(the_tinter, the_max + 1, POS_SG);
                }
            }
        }

        // do the actual checking for the negative subgoals
        boolean n_sg_lit = false;
        int temp_sum = 0;

        if ((the_negs != null) && (the_negs.length > 0)) {
            // With a timed conclusion at most one negated subgoal is allowed, so the_negs[0] below
            // is the same literal as the_negs[ii].
            if ((the_negs.length > 1) && (conc_tc == true)) {
                throw new TemporalException("too many neg sgs: " + new_rule);
            }

            for (int ii = 0; ii < the_negs.length; ii++) {
                if (gets_targs(the_negs[ii].functor()) == true) {
                    n_sg_lit = true;

                    if ((conc_tc == true) && (from_hi == false)) {
                        temp_sum++;

                        if (temp_sum > 1) {
                            throw new TooManyNLitException("More than one negated subgoal needed temporal arguments. " + the_rule);
                        }
                        handle_tnhi_negs(st_time, en_time, st_res, en_res, the_negs[0]);
                    } else // add targs to neg literal
                    {
                        add_targs(the_negs[ii], st_time, en_time);
                    }
                }
            }
        }

        if ((conc_tc == true) && (from_hi == false)) {
            if (n_sg_lit == true) {
                add_targs(the_conc, st_res, en_res); // temp obj and targs are the same
            } else if ((st_time instanceof Variable) || (en_time instanceof Variable) || ((the_tinter != null) && (the_tinter instanceof TCont2Lit))) {
                add_targs(the_conc, st_time, en_time);
            } else {

                TCont2Lit the_cont = new TCont2Lit(st_time, en_time, st_res, en_res);

                new_rule.addAnte(the_cont, POS_SG);
                add_targs(the_conc, st_res, en_res);
            }
        }
    } // trans_basic

    /**
     * Method which will go through all antecedents of the rule and see
     * if there exists an EDB in the ante. If so, create a new EDB
     * predicate holding the same "non-temporal" information.
     */
    private void replace_edb_sgs(Rule the_rule) {
        int ant_size = the_rule.anteSize();

        for (int ii = 1; ii <= ant_size; ii++) {
            Literal the_lit = the_rule.anteAt(ii);
            Term the_pred = the_lit.functor();

            if ((the_pred instanceof EDBPred) && gets_targs(the_pred)) {
                Predicate the_orig = (Predicate) rev_map.get(the_pred);
                // Needs both a reverse mapping and a KBEDBPredGenerator, else TransError is
                // thrown.
                if (the_orig == null) {
                    throw new TransError("no reverse mapping for " + the_pred);
                } else if (the_kbeg == null) {
                    throw new TransError("KBEDBPredGenerator not provided");
                }
                KBEDBPred the_kbepred = the_kbeg.genKBEDBPred(the_orig);

                // The antecedent and the new rule's head are separate KBEDB literals over the same
                // arguments; the original EDB literal becomes the new rule's body.
                the_rule.replaceAnteAt(new Literal(the_kbepred, the_lit.args()), ii);

                Literal the_lit1 = new Literal(the_kbepred, the_lit.args());
                KBEDBRule the_kbrip = new KBEDBRule(the_lit1, the_lit);

                handle_edb_rule(the_kbrip, the_lit);
                ext_rules.add(the_kbrip);
            }
        }
    } // replace_edb_sgs

    /**
     * Method which will take all holds negations and replace them with
     * regular negations.
     * @param the_hind the Literal to work on.
     */
    private void add_hi_negs(Literal the_hind, boolean scatter) throws FlounderingException, TemporalException {
        Literal the_neg = null;
        Variable st_var = new_var("SN2"), en_var = new_var("EN2");

        // replace the input negated lit with positive subgoal version
        int the_pos = new_rule.indexOfAnte(the_hind);
        the_neg = (Literal) the_tu.getHIGoal(the_hind);
        new_rule.replaceAnteAt(the_neg, the_pos);
        new_rule.setTag(NEG_SG, the_pos);

        if (gets_targs(the_neg.functor()) == false) {
            the_neg.makeNeg();
            return;
        }

        // For a timed goal the goal itself stays positive, and the negation moves onto the
        // containment test inserted after it.
        add_targs(the_neg, st_var, en_var);

        // check for a time_interval
        Term the_to = the_tu.getHITO(the_hind);
        KBTIFTerm the_ti = (KBTIFTerm) to2ti.get(the_to);
        boolean st_ti = (the_ti != null);

        Term st_tst = new_var("SN");
        Term st_ten = new_var("EN");

        if (st_ti == true) {
            st_tst = the_ti.arg(1);
            st_ten = the_ti.arg(2);
        }

        Literal notin = new TContainsLit(st_var, en_var, st_tst, st_ten);

        notin.makeNeg();
        new_rule.insertAnteAt(notin, the_pos + 1, NEG_SG);

        // Inserting at the same position puts the TINameLit ahead of the negated containment, so
        // the interval of the temporal object is named before the containment test uses it.
        if (st_ti == false) {
            if (scatter == false) {
                if (!(the_to instanceof Struct)) {
                    throw new TemporalException("could not translate neg subgoal - not sure why.");
                }

                // Without scatter, every free variable of a structured temporal object must also
                // occur in some positive subgoal. Otherwise FlounderingException is thrown.
                if (!MiscLogic.containsVars(((Struct) the_to).freeVars(), all_psgs, ap_last)) {
                    throw new FlounderingException("partially inst temporal arg in neg sg holdsIn");
                }
            }
            Literal the_tiname = new TINameLit(the_to, st_tst, st_ten);
            new_rule.insertAnteAt(the_tiname, the_pos + 1, NEG_SG);
        }
    } // add_hi_negs

    /**
     * Method that will handle a negated subgoal that needs temporal
     * arguments, choosing the stratified or non-stratified translation.
     */
    private void handle_tnhi_negs(Term st_spos, Term en_spos, Term st_cont, Term en_cont, Literal th_neg) {
        // assume_nonstrat overrides the test. With strat_test off the stratified form is used.
        // Otherwise the choice depends on whether the negated predicate, mapped back to its input
        // predicate when possible, depends on the rule's head predicate.
        if (assume_nonstrat == true) {
            nonstrat_nhi_negs(st_spos, en_spos, st_cont, en_cont, th_neg);
        } else if (strat_test == false) {
            strat_nhi_negs(st_spos, en_spos, st_cont, en_cont, th_neg);
        } else {
            Predicate the_pred = the_rule.headPred();
            Literal the_neg = get_nlit(the_rule);

            // The input rule must itself contain a negated antecedent, or TransError is thrown.
            if (the_neg == null) {
                throw new TransError("Could not get neg sg from input rule: " + the_rule);
            }
            Predicate neg_pred = (Predicate) rev_map.get(th_neg.pred());
            if (neg_pred == null) {
                neg_pred = th_neg.pred();
            }

            if (the_tu.dependsOn(neg_pred, the_pred)) {
                nonstrat_nhi_negs(st_spos, en_spos, st_cont, en_cont, th_neg);
            } else {
                strat_nhi_negs(st_spos, en_spos, st_cont, en_cont, th_neg);
            }
        }
    }

    /**
     * Method that will add literals to the negated
     * terminological subgoal such that the result is stratified.
     */
    private void strat_nhi_negs(Term st_spos, Term en_spos, Term st_cont, Term en_cont, Literal th_neg) {
        Variable st_n = new_var("SN"), en_n = new_var("EN");
        Variable the_nti = new_var("NTIs"), the_tis = new_var("TIs");

        add_targs(th_neg, st_n, en_n);

        TISLit tis = new TISLit(st_n, en_n, th_neg.makePos(), the_nti);
        TDiffLit diff = new TDiffLit(st_spos, en_spos, the_nti, the_tis);
        TMemberLit member = new TMemberLit(st_cont, en_cont, the_tis);

        // The negated literal is removed and replaced at the same index by three literals. TIS
        // collects the intervals of the positive form into NTIs, TDiff relates the compressed
        // SP/EP to NTIs giving TIs, and TMember binds the final interval from TIs.
        int ind = new_rule.indexOfAnte(th_neg);
        new_rule.removeAnteAt(ind);
        new_rule.insertAnteAt(tis, ind, NEG_SG);
        new_rule.insertAnteAt(diff, ind + 1, NEG_SG);
        new_rule.insertAnteAt(member, ind + 2, NEG_SG);
    } // strat_nhi_negs

    /**
     * Method which will handle temporal non-homeomorphic negated
     * subgoals for non-stratified programs.
     */
    private void nonstrat_nhi_negs(Term st_spos, Term en_spos, Term st_cont, Term en_cont, Literal th_neg) {
        KBPiecesRule[] rules = null;
        KBPiecesPred kb_pred = null;
        KBWIPred w_pred = null;

        if (the_kbpg == null) {
            throw new TransError("No KBPiecesPredGen provided.");
        }
        Predicate rel_pred = th_neg.pred();
        // The pieces predicate takes the four time terms in front of the original arguments, and
        // the window predicate takes two. Example: old arity 3 gives arities 7 and 5.
        int old_arity = th_neg.length(), new_arity1 = old_arity + 2 + 2, new_arity2 = old_arity + 1 + 1;

        int ind = new_rule.indexOfAnte(th_neg);

        Variable[] tp_vars = new_vars(4, "TP");
        Literal new_neg = (Literal) th_neg.deepClone();
        add_targs(new_neg, tp_vars[2], tp_vars[3]);
        Literal for_cond = (Literal) new_neg.deepClone();

        kb_pred = the_kbpg.genKBPP(new_arity1, rel_pred);
        Term[] args1 = new Term[new_arity1];
        args1[0] = st_spos;
        args1[1] = en_spos;
        args1[2] = st_cont;
        args1[3] = en_cont;
        for (int ii = 1, i2 = 4; ii <= old_arity; ii++, i2++) {
            args1[i2] = th_neg.argAt(ii);
        }

        KBPiecesLit pieces = new KBPiecesLit(kb_pred, args1);
        KBPiecesLit new_kblit = (KBPiecesLit) pieces.deepClone();

        w_pred = the_kbwg.genKBWP(new_arity2, rel_pred);
        Term[] args2 = new Term[new_arity2];
        args2[0] = tp_vars[0];
        args2[1] = tp_vars[1];
        int j = 1;
        int jj = 2;
        for (int ii = 1; ii <= old_arity; ii++) {
            args2[jj++] = th_neg.argAt(j++);
        }
        KBWILit win_lit = new KBWILit(w_pred, args2);
        rules = KBPiecesRule.genRules(pieces, new_neg, (KBWILit) win_lit.deepClone());

        // Only the first three generated rules are kept.
        for (int ii = 0; ii < 3; ii++) {
            ext_rules.add(rules[ii]);
        }

        ext_rules.add(new KBWIRule(win_lit, for_cond));

        // The replacement pieces literal goes to the end of the body, not to the negated literal's
        // old position.
        new_rule.removeAnteAt(ind);
        new_rule.addAnte(new_kblit, NEG_SG);
    } // nonstrat_nhi_negs

    private int max_index(Literal[] the_lits, int last_valid) {
        // Returns the largest antecedent index among the literals, or -1 when there are none.
        int the_max = -1;
        int pos = -1;

        for (int ii = 0; ii <= last_valid; ii++) {
            if ((pos = new_rule.indexOfAnte(the_lits[ii])) > the_max) {
                the_max = pos;
            }
        }

        return the_max;
    } // max_index

    /**
     * Method which adds fresh time arguments to the literals that take
     * them and returns the starting and ending variables used.
     * @param the_lits the literals to expand.
     * @param last_valid the last valid index in the array.
     * @return Variable[][] the starting variables and the ending variables.
     */
    private Variable[][] expand_lits(Literal[] the_lits, int last_valid) {
        Variable st_vars[] = null, en_vars[] = null, the_ret[][] = null;
        int ii = -1;

        int vc = last_valid + 1;
        st_vars = new_vars(vc, "S");
        en_vars = new_vars(vc, "E");

        // Now create and return the nec ret array
        int spot = 0;

        for (ii = 0; ii < vc; ii++) {
            if (gets_targs(the_lits[ii].functor()) == true) {
                // Both indices are read before spot advances, so each timed literal gets a
                // matching S/E pair. Untimed literals use no pair.
                add_targs(the_lits[ii], st_vars[spot], en_vars[spot++]);
            }
        }

        the_ret = new Variable[2][];

        // The result is trimmed to the pairs actually used, in literal order. Example: three
        // literals where the second takes no time arguments gives two pairs, for the first and
        // third. Both rows always have the same length.
        if (spot == vc) {
            the_ret[0] = st_vars;
            the_ret[1] = en_vars;
        } else {
            the_ret[0] = new Variable[spot];
            the_ret[1] = new Variable[spot];
            System.arraycopy(st_vars, 0, the_ret[0], 0, the_ret[0].length);
            System.arraycopy(en_vars, 0, the_ret[1], 0, the_ret[1].length);
        }

        return the_ret;
    } // expand_lits

    /**
     * Method which is only called when dealing with an extensional
     * database.
     */
    private void trans_edb() {
        EDBRule the_rule = (EDBRule) new_rule;
        Literal the_lit = the_rule.getEDBLit();

        handle_edb_rule(the_rule, the_lit);
    }

    /**
     * Method which will take a KBEDBClause and add extra antecedent
     * literals to it.
     * @param the_rule the rule.
     * @param the_ante any antecedent literal.
     */
    private void handle_edb_rule(TransRule the_rule, Literal the_ante) {
        Predicate the_pred = the_rule.headPred();

        if (!gets_targs(the_pred)) {
            return;
        }

        if (the_ante == null) {
            throw new TransError("no EDB lit for rule: " + the_rule);
        }

        Term the_kb_arg = get_aid_arg(the_ante);
        Variable st_tvar = new_var("S"), en_tvar = new_var("E");
        Variable the_st = new_var("S1"), the_en = new_var("E1");

        // The EDB literal gets S1 as its start. The if-then-else takes E1 from the EN literal for
        // the same AID when one exists, and falls back to NOW otherwise.
        the_ante.insertArgAt(the_st, ((EDBPred) the_ante.functor()).getPos(ST_TAG));

        EDBPred the_edbp = (EDBPred) the_ante.functor();
        ENPred the_enp = the_enpg.genENPred(the_edbp);
        ENLit the_lit = new ENLit(the_enp, the_kb_arg, the_en);
        TCont2Lit the_contled = new TCont2Lit(the_st, the_en, st_tvar, en_tvar);
        TCont2Lit the_contleq = new TCont2Lit(the_st, NOW, st_tvar, en_tvar);

        the_rule.addAnte(new IfThenElseLit(the_lit, the_contled, the_contleq), POS_SG);
        add_targs(the_rule.conclusion(), st_tvar, en_tvar);
    }

    /**
     * Method that will take a literal and return the value of its AID
     * argument.
     */
    private Term get_aid_arg(Literal the_lit) {
        TransPred the_epred = (TransPred) the_lit.functor();
        // The AID position is required, or TransError is thrown.
        int pos = the_epred.getPos("AID");
        if (pos == -1) {
            throw new TransError("no AID arg for pred: " + the_epred.descString() + " " + ArrayUtils.toString(the_epred.getTags()));
        }
        Term the_arg = the_lit.argAt(pos);

        if (the_arg == null) {
            throw new TransError("no AID arg in lit: " + the_lit);
        }

        return the_arg;
    }

    /**
     * Method which will fill the array of all positive subgoals of
     * the rule being transformed.
     */
    private void get_all_psgs() {
        int len = new_rule.anteSize();

        ap_last = -1;

        Literal the_lit = null;

        // Antecedents are 1-based. ap_last stays -1 when there is no positive antecedent.
        for (int ii = 1; ii <= len; ii++) {
            if ((the_lit = new_rule.anteAt(ii)).isPos() == true) {
                all_psgs[++ap_last] = new_rule.anteAt(ii);
            }
        }
    }

    /**
     * Method which will add to the_lit target st and en time terms (for
     * the st time and en time respectively).
     * @param the_lit the input positive subgoal to add the targs to.
     * @param st_val the starting time term.
     * @param en_val the ending time term.
     */
    private void add_targs(Literal the_lit, Term st_val, Term en_val) {
        TransPred the_pred = (TransPred) the_lit.functor();

        // Start goes in before end, and the order matters because each insert shifts later
        // arguments. Example: p/2 maps to p/4 with ST_TAG 3 and EN_TAG 4, so p(a,b) becomes
        // p(a,b,S) and then p(a,b,S,E). EDB predicates carry only ST_TAG, which is why trans_fact
        // and handle_hi_edb insert their single start argument directly.
        the_lit.insertArgAt(st_val, the_pred.getPos(ST_TAG));
        the_lit.insertArgAt(en_val, the_pred.getPos(EN_TAG));
    }

    /**
     * Method returns a boolean indicating whether the predicate is
     * translated or not, i.e., return true if the predicate gets
     * target arguments, false otherwise.
     * @param the_pred the predicate.
     */
    private boolean gets_targs(Term the_pred) {
        if (!(the_pred instanceof TransPred)) {
            return false;
        }
        // True only for a TransPred that has an ST_TAG position.
        return (((TransPred) the_pred).getPos(ST_TAG) != -1);
    }

    /**
     * Method which will create a mapping from all input predicates to
     * their respective temporal psuedo-predicate. If the input contains
     * predicates which are already temporal psuedo-predicates, those
     * predicates will be handled (i.e. try to add temporal arguments if
     * needed).
     * @param the_sym the input symbol table.
     * @param the_tu the TemporalUtils for this computation.
     * @return TransMap the new mappings.
     */
    public static final TransMap makeTransPredMapping(ConstSymbolTable the_sym, TemporalUtils the_tu) {
        TransHt the_map = null;
        Predicate the_pred = null;

        the_map = new TransHt(the_sym.pSize());

        for (Enumeration preds = the_sym.predicates(); preds.hasMoreElements();) {
            the_pred = (Predicate) preds.nextElement();

            if (the_tu.getsTArgs(the_pred) == false) {
                continue;
            }

            // EDB: one extra argument, with the start time last. Example: e/3 maps to e/4 with
            // ST_TAG 4.
            if (the_pred instanceof EDBPred) {
                int new_arity = the_pred.arity() + 1;	// one time argument
                TransPred new_pred = ((EDBPred) the_pred).tpExpand(new_arity);

                new_pred.setTag(ST_TAG, new_arity);
                new_pred.setType(TransType.ST_TIME, new_arity);

                the_map.put(the_pred, new_pred);
                continue;
            }
            // two time arguments
            int new_arity = the_pred.arity() + 2;
            TransPred new_pred = null;

            if (the_pred instanceof TransPred) {
                new_pred = ((TransPred) the_pred).tpExpand(new_arity);
            } else {
                new_pred = new TransPred(the_pred, new_arity);
            }

            new_pred.setTag(ST_TAG, new_arity - 1);
            new_pred.setTag(EN_TAG, new_arity);

            new_pred.setType(TransType.ST_TIME, new_arity - 1);
            new_pred.setType(TransType.EN_TIME, new_arity);

            the_map.put(the_pred, new_pred);
        }
        return the_map;
    } // makeTransPredMapping

    /**
     * Sets the input rule that this needs to transform.
     * @param the_rule the input clause that this needs to transform.
     */
    public final void setInput(Rule the_rule) {
        this.the_rule = the_rule;
    }

    /**
     * Retrieves the input saved for use by this.
     * @return Rule the input rule previously set.
     */
    public final Rule getInput() {
        return the_rule;
    }

    /**
     * Method which gets the TransRule that results from the
     * transformation process. NOTE: this method should only be called
     * after the trans method has been called.
     * @return the new_rule as a TransRule or null if the
     * transformation process has not yet taken place.
     */
    public final TransRule getResult() {
        return new_rule;
    }

    /**
     * Method which will retrieve any other rules generated during the
     * translation of the rule. These other rules include any needed
     * ennn rules, holds info rule, etc. If there are no such rules, the
     * return will be null.
     * @return TransRule[] the other rules as a TransRule array, null if
     * no other rule.
     */
    public final TransRule[] getResult2() {
        // Returns null rather than an empty array when no extra rules were made.
        if (ext_rules.isEmpty()) {
            return null;
        }

        TransRule[] ret = new TransRule[ext_rules.size()];
        ext_rules.toArray(ret);
        return ret;
    }

    /**
     * Method which will return a Term[][] of names. Each array will
     * have three structures: a variable to replace, a st expression,
     * and a en expression. Note, if there are no ti mappings then the
     * return is null.
     * @return Term[][] a list of variables to replace and the new names
     * that replace them.
     */
    public final Term[][] getVarMapping() {
        if ((to2ti == null) || (to2ti.isEmpty() == true)) {
            return null;
        }

        Term[][] the_ret = null;
        TermList vars = new TermList(), st_exprs = new TermList(), en_exprs = new TermList();
        Object the_obj = null;

        for (java.util.Enumeration e = to2ti.keys(); e.hasMoreElements();) {
            the_obj = e.nextElement();

            // Only variable temporal objects are reported. Each row is variable, start expression,
            // end expression.
            if (!(the_obj instanceof Variable)) {
                continue;
            }
            KBTIFTerm the_ti = (KBTIFTerm) to2ti.get(the_obj);

            vars.addTerm((Variable) the_obj);
            st_exprs.addTerm(the_ti.argAt(1));
            en_exprs.addTerm(the_ti.argAt(2));
        }

        the_ret = new Term[vars.size()][3];

        for (int ii = 0; ii < the_ret.length; ii++) {
            the_ret[ii][0] = vars.termAt(ii);
            the_ret[ii][1] = st_exprs.termAt(ii);
            the_ret[ii][2] = en_exprs.termAt(ii);
        }
        return the_ret;
    }

    public final void setKBEG(KBEDBPredGenerator the_kbeg) {
        this.the_kbeg = the_kbeg;
    }

    public final void setKBPG(KBPiecesPredGen the_kbpg) {
        this.the_kbpg = the_kbpg;
    }

    public final void setKBWG(KBWIPredGen the_kbwg) {
        this.the_kbwg = the_kbwg;
    }

    /**
     * Returns the previous setting. The same holds for the three setters below.
     */
    public final boolean doStratTest(boolean strat_test) {
        boolean old = this.strat_test;
        this.strat_test = strat_test;
        return old;
    }

    public final boolean assumeNonstrat(boolean assume_nonstrat) {
        boolean old = this.assume_nonstrat;
        this.assume_nonstrat = assume_nonstrat;
        return old;
    }

    public final boolean keepVars(boolean keep_vars) {
        boolean old = this.keep_vars;
        this.keep_vars = keep_vars;
        return old;
    }

    public final boolean skipHSD(boolean skip_hsd) {
        boolean old = this.skip_hsd;
        this.skip_hsd = skip_hsd;
        return old;
    }
} // Temporal

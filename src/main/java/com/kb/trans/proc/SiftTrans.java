package com.kb.trans.proc;

import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.trans.BridgeRule;
import com.kb.trans.LayerPred;
import com.kb.trans.NegRule;
import com.kb.trans.TransException;
import com.kb.trans.util.LayerPredGenerator;

/**
 * Sifts target predicates into a level predicate and takes care of the
 * bookkeeping functionality needed for other goals.
 */
public class SiftTrans extends TransProc {
    private final LayerPredGenerator the_lpg;
    private Rule the_upper, the_inters[], the_lowers[];
    private Predicate the_tp; // the target predicate
    private LayerPred the_lp; // the level pred that the target goes to
    private BridgeRule the_bridge;
    private Rule new_upper, new_inters[], new_lowers[];
    /**
     * Defaults to false, meaning every occurrence of the target is replaced.
     */
    private boolean negs_only;

    /**
     * @param the_lpg determines the new level predicates.
     */
    public SiftTrans(LayerPredGenerator the_lpg) {
        super();
        this.the_lpg = the_lpg;
        negs_only = false;
    } // SiftTrans()

    protected final void initialize() {
        super.initialize();
        the_bridge = null;
        the_tp = null;
        the_lp = null;
        new_upper = null;
        new_inters = null;
        new_lowers = null;
    } // initialize()

    protected final void trans() throws TransException {
        // A null upper rule leaves every result null.
        if (the_upper == null)
            return;

        //get the target predicate
        Term functor = the_upper.conclusion().functor();
        if (!(functor instanceof Predicate))
            throw new TransException("target functor is not a pred: " + functor);
        else
            the_tp = (Predicate) functor;

        // The layer predicate is derived from the target predicate, which is the functor of the
        // upper rule's conclusion.
        the_lp = the_lpg.genLP(the_tp);

        // All builders need the_tp and the_lp set first. The bridge is built last, so a non-null
        // bridge means every step completed without throwing.
        build_upper();
        build_lowers();
        build_inters();
        the_bridge = new BridgeRule(the_lp);
    } // trans()

    private void build_upper() {
        // Works on a deep clone, so the input rules are never modified.
        new_upper = (Rule) the_upper.deepClone();

        Literal[] ante = new_upper.antecedents();
        int do_count = 0;
        for (int i = 0; i < ante.length; i++)
            if (ante[i].functor().equals(the_tp)) {
                // In negatives-only mode a positive occurrence is still replaced when the whole
                // rule is a NegRule.
                if (!negs_only || ante[i].isNeg() ||
                    new_upper instanceof NegRule) {
                    ante[i].setFunctor(the_lp);
                    do_count++;
                }
            }

        // A null upper result means the rule had no occurrence to replace.
        if (do_count == 0) // no replacements done
            new_upper = null;
    } // build_upper()

    /**
     * Every lower rule's head must be the target. Its head is moved to the layer predicate, so the
     * lower rules then define the layer predicate instead of the target.
     */
    private void build_lowers() throws TransException {
        if (the_lowers == null || the_lowers.length == 0)
            new_lowers = null;
        else {
            new_lowers = new Rule[the_lowers.length];

            for (int i = 0; i < new_lowers.length; i++) {
                new_lowers[i] = (Rule) the_lowers[i].deepClone();

                Struct cons = new_lowers[i].conclusion();
                if (!cons.functor().equals(the_tp))
                    throw new TransException("head functor of lower rule " +
                        "is not the target predicate: " + the_lowers[i]);
                cons.setFunctor(the_lp);
            } // for
        }
    } // build_lowers()

    /**
     * Uses the same replacement rule as build_upper, but an intermediate rule with no replacement
     * is still returned as a clone, not null.
     */
    private void build_inters() {
        if (the_inters == null || the_inters.length == 0)
            new_inters = null;
        else {
            new_inters = new Rule[the_inters.length];

            for (int i = 0; i < new_inters.length; i++) {
                new_inters[i] = (Rule) the_inters[i].deepClone();

                Literal[] ante = new_inters[i].antecedents();
                for (int j = 0; j < ante.length; j++)
                    if (ante[j].functor().equals(the_tp)) {
                        if (!negs_only || ante[j].isNeg() ||
                            new_inters[i] instanceof NegRule) {
                            ante[j].setFunctor(the_lp);
                        }
                    }
            }
        }
    }

    /**
     * Gets the bridge rule for the given SiftTrans instance. The bridge rule
     * ensure that the target predicate and the new level predicate are always
     * equivalent.
     *
     * @return The bridge rules for the instance, or null for trans failure.
     */
    public final BridgeRule getBridgeRule() {
        return the_bridge;
    }

    /**
     * Gets the upper rules that goes with the level predicate.
     *
     * @return The upper rules for the instance, or null in the event of trans
     *         failure.
     */
    public final Rule getNewUpper() {
        return new_upper;
    } // getNewUpper()

    /**
     * Gets the lower rules that goes with the level predicate.
     *
     * @return The lower rules for the instance, or null for trans failure.
     */
    public final Rule[] getNewLowers() {
        return new_lowers;
    } // getNewLowers()

    public final Rule[] getNewInters() {
        return new_inters;
    }

    /**
     * Sets the intermediate rules that contain targets that need
     * substituting.
     * <p>
     * Pre: the antecedents do not have function terms.
     *
     * @param the_inters The intermediate rules.
     */
    public final void setIntermediateRules(Rule the_inters[]) {
        this.the_inters = the_inters;
    }

    /**
     * Sets the upper rule that has the target predicate to raise.
     * <p>
     * Pre: the antecedents do not have function terms.
     *
     * @param the_upper The upper rule.
     */
    public final void setUpperRule(Rule the_upper) {
        this.the_upper = the_upper;
    } // setUpperRule()

    /**
     * Sets the lower rules that define the target predicate.
     * <p>
     * Pre: the antecedents do not have function terms.
     *
     * @param the_lowers The new lower rules.
     */
    public final void setLowerRules(Rule[] the_lowers) {
        this.the_lowers = the_lowers;
    } // setLowerRules()

    /**
     * Gets the LPG being used by this SiftTrans instance.
     *
     * @return The LPG being used.
     */
    public final LayerPredGenerator getLPG() {
        return the_lpg;
    }

    /**
     * Sets if only negative occurrences of the target predicate in the upper
     * and intermediate rules are to be replaced with the LayerPred. Default is
     * false. Otherwise all occurrences will be.
     *
     * @param flag true for switching negs_only mode on, and false for turning
     *   it off.
     */
    public final void negativesOnly(boolean flag) {
        negs_only = flag;
    }
}

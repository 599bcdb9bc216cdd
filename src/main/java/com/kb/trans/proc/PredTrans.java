package com.kb.trans.proc;

import com.kb.logic.Formula;
import com.kb.logic.Predicate;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.util.ArrayUtils;

/**
 * Replaces predicates with their particular TransPred equivalent.
 */
public class PredTrans extends TransProc {
    /**
     * Parallel arrays: the target at index k is replaced by the_ps[k], so the_ps must be at least
     * as long as the_targets.
     */
    private final Predicate[]
	    the_targets, the_ps;
    /**
     * By default only functors are replaced. Plain arguments equal to a target are left alone
     * unless functorsOnly(false) is set.
     */
    private boolean functors_only = true;
    private Formula the_form, new_form;

    /**
     * @param the_targets predicates to replace.
     * @param the_ps predicates to replace with.
     */
    public PredTrans(Predicate[] the_targets, Predicate[] the_ps) {
        this.the_targets = the_targets;
        this.the_ps = the_ps;
    } // PredTrans()

    protected final void trans() {
        // When no target occurs, new_form keeps its null from initialize(), so a null result means
        // the input needed no change.
        if (the_form == null || !uses_targets(the_form))
	        return;
        else
            if (cloningInput())
                new_form = (Formula) the_form.deepClone();
            else
                new_form = the_form;
        // Replacement is in place, so without cloning the caller's input Formula is modified.
        rep_targets(new_form);
    } // trans()

    private boolean uses_targets(Struct s) {
        // predicate is functor?
        if (ArrayUtils.contains(the_targets, s.functor()))
            return true;

        // check if any arguments are target predicates
        // or have predicates as arguments
        Term arg;
        // Struct arguments are 1-based.
        for (int i = 1, len = s.length(); i <= len; i++) {
            arg = s.argAt(i);
            if (arg instanceof Struct) {
                if (uses_targets((Struct) arg))
                    return true;
            } else
                if (!functors_only && ArrayUtils.contains(the_targets, arg))
                    return true;
        }
        return false;
    } // uses_targets()

    private void rep_targets(Struct s) {
        Term arg;
        Term functor = s.functor();
        // pos is reused below as the argument count once the functor is handled.
        int i, pos = ArrayUtils.indexOf(the_targets, functor);
        if (pos != -1)
            s.setFunctor(the_ps[pos]);
        for (i = 1, pos = s.length(); i <= pos; i++) {
            arg = s.argAt(i);
            if (arg instanceof Struct)
                rep_targets((Struct) arg);
            else
                if (!functors_only) {
                    int p = ArrayUtils.indexOf(the_targets, arg);
                    if (p != -1)
                        s.replaceArgAt(the_ps[p], i);
                }
        }
    } // rep_targets()

    protected final void initialize() {
        super.initialize();
        new_form = null;
    }

    /**
     * Sets the Formula to give to the PredTrans. The current input Formula will
     * by replaced. Set to null to have new_form be null.
     *
     * @param the_form The new Formula.
     */
    public final void setInput(Formula the_form) {
        this.the_form = the_form;
    }

    public final Formula getInput() {
        return the_form;
    }

    public final Formula getResult() {
        return new_form;
    }

    /**
     * Returns the previous setting so callers can restore it.
     */
    public boolean functorsOnly(boolean set) {
        boolean was_set = functors_only;
        functors_only = set;
        return was_set;
    }
}

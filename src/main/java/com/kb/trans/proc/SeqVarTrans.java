/*
 * Expands sequence variables into fixed lists of ordinary variables. trans first checks whether
 * any target functor has a sequence variable argument, then works on a deep clone or on the input
 * itself. It runs two passes over the same tree: collect_seqvars picks a replacement variable
 * array for each distinct sequence variable, and replace_seqvars splices those arrays in wherever
 * that variable occurs. seqvars, repvars and the_vars hold one run's state, and initialize empties
 * them before the next run.
 */
package com.kb.trans.proc;

import com.kb.logic.ArrayTerm;
import com.kb.logic.Formula;
import com.kb.logic.Functor;
import com.kb.logic.Predicate;
import com.kb.logic.SequenceVar;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.logic.util.MiscLogic;
import com.kb.logic.util.SeqVarList;
import com.kb.logic.util.VarList;
import com.kb.trans.NonFunctorException;
import com.kb.trans.TransError;
import com.kb.trans.TransPred;
import com.kb.util.ArrayUtils;

import java.util.ArrayList;

/**
 * Finds sequence variables in a Formula and replaces them.
 */
public class SeqVarTrans extends TransProc {
    private final Term[] the_skips;
    /**
     * seqvars and repvars are parallel lists: the array at index k of repvars replaces the
     * sequence variable at index k of seqvars, so every occurrence of one sequence variable gets
     * the same variables.
     */
    private final SeqVarList seqvars = new SeqVarList();
    private final ArrayList repvars = new ArrayList();
    private final VarList the_vars = new VarList();
    private Formula the_form, new_form;

    /**
     * @param the_skips common structures that shouldn't use sequence variables.
     */
    public SeqVarTrans(Term[] the_skips) {
        // A null skip list becomes an empty array, so the ArrayUtils.contains calls in
        // target_functor need no null check.
        if (the_skips == null)
            this.the_skips = new Term[0];
        else
            this.the_skips = the_skips;
    } // SeqVarTrans()

    protected final void trans() throws NonFunctorException {
        if (the_form == null || !uses_seq_vars(the_form))
            return;
        else
            if (cloningInput())
                new_form = (Formula)the_form.deepClone();
            else
                new_form = the_form;

	    // Loads every variable already in the formula into the_vars, so that newVars picks names
	    // that clash with none of them.
	    new_form.freeVars(the_vars); // prevent duplicates

        collect_seqvars(new_form);
        replace_seqvars(new_form);
    } // trans()

    /**
     * Only the first occurrence of a sequence variable under a target functor adds an entry,
     * because of the seqvars.contains check, so its replacement count comes from that first
     * Struct.
     */
    private void collect_seqvars(Struct s) {
        int i, n;
        Term arg;
        Term functor = s.functor();
        if (functor instanceof Struct)
            collect_seqvars((Struct) functor);

        for (i = 1, n = s.length(); i <= n; i++) {
            arg = s.argAt(i);
            if (arg instanceof Struct)
                collect_seqvars((Struct) arg);
            else
                if (arg instanceof SequenceVar && target_functor(functor)
                    && !seqvars.contains(arg))
                    add_seqvar((Functor)functor, s, (SequenceVar) arg);
        }
    } // collect_seqvars()

    private void add_seqvar(Functor functor, Struct st, SequenceVar sv) {
        int diff;
        int numOfOrig;
        if (functor instanceof Predicate)
            numOfOrig = TransPred.numOfOrig((Predicate) functor);
        else
            numOfOrig = functor.arity();
        // Counts how many variables stand in for the sequence variable: the functor's original
        // argument count minus the other arguments. For a functor of 4 arguments in a Struct of
        // length 2 (one ordinary argument plus the sequence variable), diff = 4 - 2 + 1 = 3.
        diff = numOfOrig - st.length() + 1;
        if (diff < 0)
            throw new TransError("Diff of numOfOrig and st len < 0: "
                    + functor.descString() + ", " + st);

        // Adding the new variables to the_vars keeps later calls from reusing their names.
        Variable[] repvar = MiscLogic.newVars(diff, "SV", the_vars);
        the_vars.addVars(repvar);
        seqvars.addSeqVar(sv);
        repvars.add(repvar);
    } // add_seqvar()

    /**
     * A functor is a target only if it is a Functor, is not in the skip list and its arity is not
     * -100.
     */
    private boolean target_functor(Term functor) {
        return functor instanceof Functor &&
            !ArrayUtils.contains(the_skips, functor) &&
            ((Functor) functor).arity() != -100;
    }

    private void replace_seqvars(Struct s) throws NonFunctorException {
        int i, n;
        Term arg;
        Term functor = s.functor();
        if (functor instanceof Struct)
            replace_seqvars((Struct) functor);

        for (i = 1, n = s.length(); i <= n; i++) {
            arg = s.argAt(i);
            if (arg instanceof Struct)
                replace_seqvars((Struct) arg);
            else {
                // Any Struct whose argument is a collected sequence variable is rewritten here,
                // whether or not its functor passed target_functor.
                if (!(arg instanceof SequenceVar && seqvars.contains(arg)))
                    continue;
                if (!(functor instanceof Functor))
                    throw new NonFunctorException("A Functor was expected", s);
                rep_sv(s, (Functor) functor, (SequenceVar) arg, i);
            }
        }
    } // replace_seqvars()

    private void rep_sv(Struct s, Functor functor, SequenceVar sv, int pos) {
        int pos1 = seqvars.indexOf(sv);
        Variable[] repvar = (Variable[]) repvars.get(pos1);
        int len;
        int i;

        // put the replacement variables where the sequence variable was
        s.removeArgAt(pos);
        // Inserting at pos+i keeps the replacement variables in array order where the sequence
        // variable was.
        for (i = 0, len = repvar.length; i < len; i++) {
            s.insertArgAt( repvar[i], pos+i);
        }
		if(s instanceof ArrayTerm) ((ArrayTerm)s).setConcatenation(false);
    } // rep_sv()

    /**
     * The lists persist across runs, so clearing them stops one formula's variables from leaking
     * into the next.
     */
    protected final void initialize() {
        super.initialize();
        new_form = null;
        seqvars.clear();
        repvars.clear();
	the_vars.clear();
    }

    /**
     * Sets the Formula for the SeqVarTrans.
     *
     * @param the_form The Formula for the SeqVarTrans.
     */
    public final void setInput(Formula the_form) {
        this.the_form = the_form;
    }

    public Formula getInput() { return the_form; }

    public final Formula getResult() {
        return new_form;
    }

    /*
     * Returns true if a sequence variable is an argument of a target functor
     * anywhere in the Struct, including nested argument structures.
     */
    private boolean uses_seq_vars(Struct s) {
        int i, n;
        Term arg, functor;
        n = s.length();
        functor = s.functor();
        for (i = 1; i <= n; i++) {
            arg = s.argAt(i);
            if (arg instanceof SequenceVar && target_functor(functor))
                return true;
            if (arg instanceof Struct && uses_seq_vars((Struct) arg))
                return true;
        }
        return false;
    } // uses_seq_vars()

}

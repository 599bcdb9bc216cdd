/*
 * Adds depth literals to rules that recurse through function terms. trans skips a null rule or one
 * whose conclusion functor fails the_rpt, then works on a TransRule built from it. The rule is
 * rejected if it holds any function in the filter-out table. Otherwise the conclusion's function
 * terms are collected, a StructDepthLit is inserted before each qualifying antecedent term, and
 * the user is asked whether to keep the rule when a conclusion term passes the_rft. The st_vec and
 * cft_vec lists hold per-run state that initialize clears.
 */
package com.kb.trans.proc;

import com.kb.gui.KBIFrame;
import com.kb.logic.Formula;
import com.kb.logic.Function;
import com.kb.logic.Literal;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.logic.util.StructEnum;
import com.kb.logic.util.StructList;
import com.kb.trans.FilterOutException;
import com.kb.trans.StructDepthLit;
import com.kb.trans.TransRule;
import com.kb.trans.UserRemovedException;
import com.kb.trans.util.FunctorTest;

import java.util.Hashtable;

import javax.swing.JOptionPane;

/**
  * For rules whose conclusion functor passes the recursive predicate test,
  * inserts a depth literal before each antecedent that contains a
  * recursive function term not already found in the conclusion.
  * If the conclusion itself has a recursive function term, the user is
  * asked whether to keep the rule.
  */
public class FunctionTrans extends TransProc {

    /**
     * Tag passed to insertAnteAt with every depth literal this class inserts.
     */
    public static final String FTRANS_TAG = "ftrans tag";

    private Rule the_rule;
    private TransRule new_rule;
    /**
     * Keys are functions; a rule containing any of them is rejected with FilterOutException, and
     * null turns filtering off.
     */
    private Hashtable fout_ht;
    private FunctorTest the_rpt;
    private FunctorTest the_rft;
    private int the_d;
    /**
     * Function terms that already got a depth literal in this run, compared by content, so a term
     * repeated across antecedents gets only one.
     */
    private StructList st_vec = new StructList();
    /**
     * Function terms of the conclusion; an antecedent term equal to one of these gets no depth
     * literal.
     */
    private StructList cft_vec = new StructList();

    public FunctionTrans(FunctorTest the_rpt, FunctorTest the_rft, int the_d) {
        this.the_rpt = the_rpt;
        this.the_rft = the_rft;
        this.the_d = the_d;
    }

    protected void trans() throws FilterOutException, UserRemovedException {
        if (the_rule == null)
            return;
        if (!the_rpt.test(the_rule.conclusion().functor()))
            return;
        new_rule = buildTransRule(the_rule);
        // handle_concs always adds 0, so a rule with no antecedent insertions gives null even when
        // the user agreed to keep it.
        if (trans_rule() == 0)
            new_rule = null;
    }

    /** does the transformation.
      * @return <code>int</code> - the number of literals added
      */
    private int trans_rule() throws FilterOutException, UserRemovedException {
        // The filter check covers the whole rule before any literal is inserted, so a filtered
        // rule is never partly changed.
        if (fout_ht == null || !filt_out(new_rule)) {
            // Must precede handle_antes, which skips antecedent terms found in cft_vec.
            collect_conc_fterms();
            int num_added = 0;
            num_added += handle_antes();
            num_added += handle_concs();
            return num_added;
        } else
            throw new FilterOutException("input rule has a function that " + "is being filtered out.");
    }

    private void collect_conc_fterms() {
        collect_fterms(new_rule.conclusion(), cft_vec);
    }

    /**
     * Depth-first over functor and arguments; a struct whose functor is a Function is added once
     * by content, so f(g(X)) yields f(g(X)) and then g(X).
     */
    private void collect_fterms(Struct s, StructList ftvec) {
        Term f = s.functor();
        if (f instanceof Struct)
            collect_fterms((Struct) f, ftvec);
        if (f instanceof Function) {
            if (!ftvec.containsByCont(s))
                ftvec.addStruct(s);
        }
        Term[] args = s.args();
        for (int i = 0; i < args.length; i++)
            if (args[i] instanceof Struct)
                collect_fterms((Struct) args[i], ftvec);
    }

    private int handle_antes() {
        int num_added = 0;
        Literal[] ants = new_rule.antecedents();
        for (int i = 0; i < ants.length; i++)
            if (the_rpt.test(ants[i].functor()))
                num_added += handle_ante_fterms(ants[i], ants[i]);
        return num_added;
    }

    /**
     * When the functor is itself a Struct, only that functor is searched and s is not tested as a
     * function term.
     */
    private int handle_ante_fterms(Struct s, Literal top) {
        int num_added = 0;
        Term f = s.functor();
        if (f instanceof Struct)
            num_added += handle_ante_fterms((Struct) f, top);
        else {
            if (f instanceof Function && the_rft.test((Function) f)
                    && !st_vec.containsByCont(s)
                    && !cft_vec.containsByCont(s)) {
                new_rule.indexOfAnte(top);
                Variable var = new_rule.newVar("D");
                StructDepthLit sdl = new StructDepthLit(s, var);
                // The index of top is looked up again for each insertion because earlier inserts
                // shift it; each new literal lands just before top, after ones inserted earlier.
                new_rule.insertAnteAt(sdl, new_rule.indexOfAnte(top),
                        FTRANS_TAG);
                st_vec.addStruct(s);
                num_added++;
            }
        }
        // Arguments are still searched after s got a literal, so nested function terms can each
        // get their own.
        Term[] args = s.args();
        for (int i = 0; i < args.length; i++)
            if (args[i] instanceof Struct)
                num_added += handle_ante_fterms((Struct) args[i], top);
        return num_added;
    }

    /** checks to see if any conclusion function terms are to be handled by
      * this transformation proc, and if so asks the user whether to keep
      * the rule.
      *
      * @return always 0
      */
    private int handle_concs() throws UserRemovedException {
        boolean convert = false;

        StructEnum se = cft_vec.structs();
        // Stops at the first conclusion term whose functor passes the_rft; convert stays false
        // when cft_vec is empty.
        while (se.more() && (convert = the_rft.test(se.nextStruct().functor())) == false)
            ;

        if (!convert)
            return 0;

        if (keep_rule())
            return 0;
        else
            throw new UserRemovedException("user decided to not keep it");
    }

    private boolean keep_rule() {
        StringBuffer buff = new StringBuffer(100);
        buff.append("Rule has a recursive head functor with a recursive\n");
        buff.append("function term.  Go ahead and keep the rule?\n\n");
        // Pretty printing is on only while the rule text is built; the old setting returns in
        // finally even if toString throws.
        boolean pp = Formula.setPPrint(true);
        try {
            buff.append(new_rule.toString());
        } finally {
            Formula.setPPrint(pp);
        }
        // Only YES keeps the rule; NO, CANCEL or closing the dialog leads to UserRemovedException.
        return JOptionPane.showConfirmDialog(new KBIFrame(), buff.toString()) == JOptionPane.YES_OPTION;
    }

    /**
     * Unlike collect_fterms, this does not descend into a compound functor, only into arguments.
     */
    private boolean filt_out(Struct s) {
        Term f = s.functor();
        if (f instanceof Function) {
            if (fout_ht.containsKey(f))
                return true;
        }
        Term[] args = s.args();
        for (int i = 0; i < args.length; i++)
            if (args[i] instanceof Struct && filt_out((Struct) args[i]))
                return true;
        return false;
    }

    /**
     * Clears per-run results; the input rule and filter table are kept.
     */
    protected void initialize() {
        super.initialize();
        new_rule = null;
        cft_vec.clear();
        st_vec.clear();
    }

    public void setInputRule(Rule rule) {
        the_rule = rule;
    }

    public Rule getInputRule() {
        return the_rule;
    }

    public TransRule getNewRule() {
        return new_rule;
    }

    public void setFilterOut(Hashtable fo_ht) {
        fout_ht = fo_ht;
    }

}

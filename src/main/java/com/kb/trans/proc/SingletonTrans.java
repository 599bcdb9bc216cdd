package com.kb.trans.proc;

import com.kb.logic.AnonVar;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.trans.GroundLit;
import com.kb.trans.SetofLit;
import com.kb.trans.TransError;
import com.kb.trans.TransPred;
import com.kb.trans.TransRule;
import com.kb.util.ArrayUtils;
import com.kb.util.EnumUtils;

import java.util.Hashtable;

/**
 * Finds the singletons in the given rule and replaces them with anon vars.
 * <p>
 * This also handles any grounding of head variables.
 */
public class SingletonTrans extends TransProc {
    public static final String GRND_TAG = "grnd1";
    /**
     * Grounding modes for singleton head variables; see setGrounding.
     */
    public static final int NONE = 0, ALL = 1, ORIG = 2;
    private int grnd_setting = ORIG;
    private Rule the_rule;
    private TransRule new_rule;
    /**
     * Both tables are keyed by variable name. A name is in at most one of them, and once it is in
     * multies it stays there.
     */
    private final Hashtable singles = new Hashtable(100),
		multies = new Hashtable(100);
    private boolean same_anonvar = false;
    private AnonVar the_av;
    private boolean has_setof = false;

    /**
     * With no singletons and no setof, new_rule stays null and nothing is built.
     */
    protected final void trans() {
        if (collect_singles()) {
	    // singles were found, within or without setofs
	    new_rule = buildTransRule(the_rule);

	    replace_singles();
	}
	else {
	    // no singletons, but maybe replace setofs
	    if(has_setof) {
		new_rule = buildTransRule(the_rule);
		rep_setof(new_rule);
	    }
	    
	}
    } // trans()

    private boolean collect_singles() {
        // Only the rule's free variables are counted, and anon vars are ignored.
        Variable[] free = the_rule.freeVars();
        col_aux(the_rule, free);
        return !singles.isEmpty();
    } // collect_singles()

    private void col_aux(Struct s, Variable[] free) {
	Term functor = s.functor();
	

	// first check if we need to note the existence of setof singletons
	if(!has_setof && s instanceof SetofLit) has_setof = true;
	
	// usual cases record multies and singles
		

        if (functor instanceof Struct)
            col_aux((Struct) functor, free);
        else
            if (functor instanceof Variable &&
                    !(functor instanceof AnonVar) &&
                    ArrayUtils.contains(free, functor))
                handle_var((Variable) functor);

        for (int i = 1, q = s.length(); i <= q; i++) {
            Term arg = s.argAt(i);
            if (arg instanceof Struct)
                col_aux((Struct) arg, free);
            else
                if (arg instanceof Variable && !(arg instanceof AnonVar)
                        && ArrayUtils.contains(free, arg))
                    handle_var((Variable) arg);
        }
    } // col_aux()

    /**
     * The first occurrence records a name as single and the second moves it to multies. A variable
     * seen three times therefore ends in multies.
     */
    private void handle_var(Variable v) {
        Object name = v.name();
        if (multies.containsKey(name)) return;
        if (singles.containsKey(name)) {
            singles.remove(name);
            multies.put(name, v);
        }
        else
            // singles
            singles.put(name, v);
    } // handle_var()

    private void ground_head_vars() {
        Literal c = new_rule.conclusion();
        Predicate pred = c.pred();
        int len = c.length();
        // Each head argument carries whether its position is an original position of the
        // predicate.
        for (int i = 1; i <= len; i++) ghv_aux(c, i, TransPred.origPos(pred, i));
    } // ground_head_vars()

    /**
     * A singleton in the head is grounded by a GroundLit antecedent under ALL, or under ORIG at
     * original positions; otherwise it becomes an anon var. Nested structures inherit the flag of
     * their top-level position.
     */
    private void ghv_aux(Struct s, int pos, boolean trans_pred) {
        Term arg = s.argAt(pos);
        if (arg instanceof Variable) {
            if (singles.containsKey(((Variable) arg).name())) {
                // was rep by anon
                if (grnd_setting == ALL || trans_pred)
		    new_rule.insertAnteAt(new GroundLit(arg), 1, GRND_TAG);
                else
                    if (same_anonvar) s.replaceArgAt(the_av, pos);
                    else s.replaceArgAt(new AnonVar(), pos);
            }
        }
        else // else is a structure
            if (arg instanceof Struct) {
                final Struct st = (Struct) arg;
                int i;
                int len;
                for (i = 1, len = st.length(); i <= len; i++) {
                    ghv_aux(st, i, trans_pred);
                } // for
            } // if
    } // ghv_aux()

    private void replace_singles() {
	// Must run first: singletons used only inside setof goals leave singles here and become
	// existential, so they are not turned into anon vars.
	rep_setof(new_rule);
        if (same_anonvar) {
            the_av = new AnonVar();
            // With grounding on, only antecedents are rewritten here, and head singletons are
            // handled by ground_head_vars. With NONE the whole rule, head included, is rewritten.
            if (grnd_setting != NONE) {
                int len = new_rule.anteSize();
                for (int i = 1; i <= len; i++) {
                    rep_aux(new_rule.anteAt(i), the_av);
		}
                ground_head_vars();
            }
            else {
                rep_aux(new_rule, the_av);
	    }
        }
        else { // default to different anonvars
            // Each remaining singleton gets its own fresh AnonVar. olds and news are parallel
            // arrays.
            Variable[] olds = new Variable[singles.size()];
            EnumUtils.copyInto(singles.elements(), olds);
            Variable[] news = new Variable[olds.length];
            for(int i = 0; i < news.length; ++i) {
		news[i] = new AnonVar();
	    }
            if (grnd_setting != NONE) {
                int len = new_rule.anteSize();
                for (int i = 1; i <= len; i++) {
                    new_rule.anteAt(i).replaceExprs(olds, news);
		}
                ground_head_vars();
            }
            else {
                new_rule.replaceExprs(olds, news);
	    }
        }
    } // replace_singles()

    /**
     * Recursion stops at the first SetofLit found on a path, so a setof nested inside its goal is
     * not visited.
     */
    private void rep_setof(Struct s) {
	
	if(s instanceof SetofLit) {
	    // try to replace the singletons within
	    SetofLit slit = (SetofLit)s;
	    final Struct goal = slit.getGoalLit();
	    Variable[] gfree = goal.freeVars();

	    for(int i = 0; i < gfree.length; ++i) {
		if(singles.containsKey(gfree[i].name())) {
		    // erase from table because this is the only place these singles will be used
		    singles.remove(gfree[i].name());
		    slit.addEVar(gfree[i]); // add as existential
		}
		else { // not a single
		    // Anonymous goal variables are renamed to a fresh rule variable and also declared
		    // existential.
		    if(gfree[i] instanceof AnonVar) {
			// This var might not be used to group any goal-vars by the setof.
			// Regardless of groupings, it ought to be dummied off
			Variable newvar = the_rule.newVar();
			goal.replaceExprs(new Term[]{gfree[i]}, new Term[]{newvar});
			slit.addEVar(newvar);
		    }
		}
	    }
	}
	else { // else deeper
	    for(int i = 1; i <= s.length(); ++i) {
		Term t = s.argAt(i);
		if(t instanceof Struct)
		    rep_setof((Struct)t);
	    }
	}

    }
    
    /**
     * All singletons, including one used as a functor, are replaced by the same AnonVar.
     */
    private void rep_aux(Struct s, AnonVar av) {
        Object functor = s.functor();
        if (functor instanceof Variable &&
            singles.containsKey(((Variable) functor).name()))
            s.setFunctor(av);
        int i, n;
        for (i = 1, n = s.length(); i <= n; i++) {
            Term arg = s.argAt(i);
            if (arg instanceof Struct)
                rep_aux((Struct) arg, av);
            else
                if (arg instanceof Variable
                        && singles.containsKey(((Variable) arg).name()))
                    s.replaceArgAt(av, i);
        }
    } // rep_aux()

    /**
     * has_setof must be reset, or a setof seen in an earlier rule would force a rebuild of the
     * next one.
     */
    protected final void initialize() {
        new_rule = null;
        singles.clear();
        multies.clear();
        the_av = null;
        has_setof = false;
    } // initialize()

    /**
     * Sets whether or not the same variable will replace the singletons within the
     * Rule being transed.
     *
     * @param flag true for using the same variable, false for different one.
     * @return the state of same_anonvar before the call to this method.
     */
    public final boolean useSameAnonVar(boolean flag) {
        boolean was_flag = same_anonvar;
        same_anonvar = flag;
        return was_flag;
    } // useSameAnonVar()

    /**
     * Sets the input Rule.
     *
     * @param r A Rule.
     */
    public final void setInput(Rule r) {
        super.initialize();
        the_rule = r;
    }

    public Rule getInput() { return the_rule; }

    /**
     * Gets the resulting TransRule, or null upon trans failure.
     *
     * @return The processed TransRule.
     */
    public final TransRule getResult() {
        return new_rule;
    }

    /**
     * Sets the for grounding behavior.
     * <p>
     * Valid values are NONE (0) to turn off grounding, ALL (1) for grounding all
     * replacements in the head, and ORIG (2, default) for grounding only head
     * replacements at the predicate's original argument positions.
     *
     * @param newval The new grounding value, either NONE, ALL or ORIG.
     * @return The previous value of grnd_setting
     * @throws TransError if an unrecognized grnd_setting was received.
     */
    public final int setGrounding(int newval) {
	// Only NONE, ALL and ORIG are accepted. Any other value throws and leaves the setting
	// unchanged.
	if(newval == NONE || newval == ALL || newval == ORIG) {
	    int oldval = grnd_setting;
	    grnd_setting = newval; 
	    return oldval;
	}
	else throw new TransError("unrecognized grounding setting: " + newval);
    }

}

package com.kb.trans.proc;

import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.util.TermList;
import com.kb.logic.util.VarList;
import com.kb.trans.util.SysPredUtil;

/**
   SysPredTrans is a TransProc which either replaces the system expressions
   of a formula by system terms, adding the system literals which compose
   them as antecedents, or removes the system literals of a formula,
   substituting their expressions for their system terms.
*/

public class SysPredTrans extends TransProc {
    /**
       the SysPredUtils to use
    */
    private SysPredUtil[] the_spus;

    /**
       true to remove system literals, false to replace
       system expressions
    */
    private boolean rem_spl;

    /**
       the input formula
    */
    private Formula the_form;

    /**
       the array of system terms
    */
    private final TermList the_systs = new TermList(10);

    /**
       the array of system expressions
    */
    private final TermList the_exprs = new TermList(10);

    /**
       the array of free vars
    */
    private final VarList the_fvars = new VarList(20);

    /**
       the resulting formula
    */
    private Formula new_form;

    /**
       constructor which imposes which SysPredUtils
       are used by this SysPredTrans
    */
    public SysPredTrans(boolean rem_spl, SysPredUtil[] the_spus) {
	this.the_spus = the_spus;
	this.rem_spl = rem_spl;
    }
    
    /*
      perform the transformation
    */
    protected final void trans() throws UnrecSysExprException {
	if (rem_spl)
	    trans_rem();
	else
	    trans_rep();
    }

    /**
       replace the system expressions in the_form by system terms,
       adding the composing system literals as antecedents
    */
    private void trans_rep() throws UnrecSysExprException {
	if (the_form == null ||
	    !usesSysExpr(the_form))
	    return;

	// safe cloning
	new_form = (Formula)(the_form.deepClone());
	// the free vars
	new_form.freeVars(the_fvars);
	// the terms. by default all occurences are tagged with
	// a system literal
	collect_sys_exprs(new_form);

	Term[] expr_array = the_exprs.toTermArray();
	Term[] syst_array = new Term[expr_array.length];
	Literal[]  paths      = new Literal[expr_array.length];
	//for each predicate-expression find the appropriate sysutil
	for (int i = 0, ln = expr_array.length; i < ln; i++) {
	    Literal path = null;
	    int index;
	    // find the SysPredUtil which composes this expression
	    for (index = 0; index < the_spus.length &&
		     (path = the_spus[index].composeSPL(expr_array[i], the_fvars)) == null; index++)
		;
	    // give up if none found
	    if (path == null)
		throw new UnrecSysExprException("unrec sys expr", expr_array[i]);
	    // and add to paths
	    paths[i] = path;
	    // corresponding system term
	    syst_array[i] = the_spus[index].getSysTerm(path);
	    // add any free vars from the expr to fvars 
	    path.freeVars(the_fvars);
	}
	new_form.replaceExprs(expr_array, syst_array);
	// add paths to the branch and try to add the literal
	// before the literal where it first occus
	for (int i = 0, ln = paths.length; i < ln; i++) {
	    // Each path is inserted before the first literal that uses its system term, so it is bound
	    // before use. -1 means no literal uses it, and it is appended as an antecedent.
	    int first_ref = new_form.firstPosFor(syst_array[i]);
	    if (first_ref != -1)
		new_form.insertAnteAt(paths[i], first_ref);
	    else
		// otherwise add it as an antecedent
		new_form.addAnte(paths[i]);
	}

	// replace the sys referenced sub-exprs
	// within the other expressions
	Term[] tmp_exprs = new Term[1];
	Term[] tmp_syst  = new Term[1];
	for (int i = 0; i < expr_array.length; i++)
	    if (expr_array[i] instanceof Struct) {
		Struct sarg = (Struct)expr_array[i];
		// look for every other syst expression
		for (int j = 0; j < expr_array.length; j++)
		    if (i != j && (expr_array[j] instanceof Struct)) {
			tmp_exprs[0] = expr_array[j];
			tmp_syst[0]  = syst_array[j];
			sarg.replaceExprs(tmp_exprs,tmp_syst);
		    }
	    }
    }

    /**
       collects the system expressions appearing in st into the_exprs
    */
    private void collect_sys_exprs(Struct st) {
	for (int i = 1, ln = st.length(); i <= ln; i++) {
	    Term term = st.argAt(i);
	    // look for a SysFuncExpression
	    for (int j = 0; j < the_spus.length; j++)
		if (the_spus[j].isSysPredExpr(term)) {
		    // if the term reffers to any of the system predicates
		    the_exprs.addUniqueCont(term);
		    // A recognized expression is not descended into, so its subexpressions are never
		    // collected separately.
		    term = (Term)null;
		    break;
		}
	    // if a sys expr was not found recurse
	    // on any subexr
	    if (term instanceof Struct)
		collect_sys_exprs((Struct)term);
	}
    }

    /**
       returns true if pred, or a subpred thereof,
       uses a system expr
    */
    private boolean usesSysExpr(Struct st) {
	for (int i = 1, ln = st.length(); i <= ln; i++) {
	    Term t;

	    // test if st uses the current arg
	    t = st.argAt(i);
	    for (int j = 0; j < the_spus.length; j++)
		if (the_spus[j].isSysPredExpr(t)) {
		    // it does 
		    return true;
		}

	    // test if st's current subpred uses the current arg
	    if (t instanceof Struct &&
		usesSysExpr((Struct)t))
		return true;
	}

	// neither st nor any of it's subpred use syspreds
	return false;
    }

    /**
       remove the system literals in the_form, substituting
       their expressions for their system terms
    */
    private void trans_rem() {
	if (the_form == null ||
	    !usesSysPred(the_form))
	    return;
	// safe cloning
	new_form = (Formula)(the_form.deepClone());
	// terms
	Term[][] coll_terms = collect_terms();
	
	Term[] tmp_term = new Term[1];
	Term[] tmp_subt = new Term[1];
	// Each expression is first substituted into every other expression, so that chained system
	// literals resolve. If expr j mentions syst i, expr i takes its place before the formula
	// itself is rewritten.
	for (int i = 0; i < coll_terms[1].length; i++) {
	    tmp_term[0] = coll_terms[0][i];
	    tmp_subt[0] = coll_terms[1][i];
	    for(int j = 0; j < coll_terms[1].length; j++)
		if (i != j && coll_terms[1][j] instanceof Struct) {
		    Struct resub = (Struct)coll_terms[1][j];
		    resub.replaceExprs(tmp_term, tmp_subt);
		}
	}
	// replace each system term by its expression
	new_form.replaceExprs(coll_terms[0], coll_terms[1]);
    }

    protected final void initialize() {
	super.initialize();
	new_form     = (Formula)null;
	the_systs.clear();
	the_exprs.clear();
	the_fvars.clear();
    }

    /**
       returns true if at least one of the predicates
       in pred is a SysPred
    */
    private boolean usesSysPred(Formula form) {
	// Only top-level literals are tested.
	for (int i = 1, ln = form.length(); i <= ln; i++) {
	    Literal lit = (Literal)the_form.argAt(i);
	    for (int j = 0; j < the_spus.length; j++)
		if (the_spus[j].isSysPredLit(lit))
		    return true;
	}
	return false;
    }

    /**
       returns a 2x[]
    */
    private Term[][] collect_terms() {
	// collect the terms
	for (int i = new_form.length(); i >= 1; i--) {
	    Literal lit = (Literal)new_form.argAt(i);
	    for (int j = 0; j < the_spus.length; j++) {
		if (the_spus[j].isSysPredLit(lit)) {
		    the_systs.addTerm(the_spus[j].getSysTerm(lit));
		    the_exprs.addTerm(the_spus[j].getExpr(lit));
		    // remove the sys lit from the form
		    // iterating from
		    // end -> start, ensures sanity of i which can now
		    // by notice be used
		    new_form.removeArgAt(i);
		    // found the sysfunc for lit
		    break;
		}
	    }
	}

	if (the_systs.isEmpty())
	    return (Term[][])null;
	Term[][] ret_val = new Term[2][the_systs.size()];
	the_systs.toArray(ret_val[0]);
	the_exprs.toArray(ret_val[1]);
	return ret_val;
    }
    
    /**
       sets the input formula
    */
    public final void setInput(Formula the_form) {
	this.the_form = the_form;
    }

    /**
       retrives the modified formula or null
    */
    public final Formula getResult() {
	return new_form;
    }
}

/*
 * Represents a setof built-in literal whose goal may carry existentially quantified variables,
 * kept in an array beside the three ordinary arguments. Those variables are removed from the
 * free-variable set and registered before standardizing. They are printed as a [X,Y]^Goal prefix
 * and folded into an EPRED wrapper literal by genStruct. With none set, the literal prints and
 * converts as itself.
 */
package com.kb.trans;

import com.kb.logic.ArrayTerm;
import com.kb.logic.Literal;
import com.kb.logic.NotStructural;
import com.kb.logic.Predicate;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.logic.util.VarList;

/**
 * It assumes that the first and second arguments are inputs and
 * the third one is the output.
 */
public class SetofLit extends BuiltInLit implements ExistsAggregLit,
							NotStructural {
    /**
     * May be null; every method treats null the same as an empty array.
     */
    private Variable[] the_evars;
    public SetofLit(Term t1, Term t2, Term t3, Variable[] evars) {
	this(BuiltInPred.SETOF_PRED, t1, t2, t3, evars);
    }
    
    public SetofLit(Predicate pred, Term t1, Term t2, Term t3,
		    Variable[] evars) {
	super(pred, t1, t2, t3);
	this.the_evars = evars;
    }
    
    /**
     * Collects the inherited free variables, then drops each existential one, so a variable bound
     * only under the ^ prefix is not reported as free.
     */
    public void freeVars(VarList result) {
	super.freeVars(result);
	if (the_evars == null) return;
	for (int i = 0; i < the_evars.length; i++) {
	    result.remove(the_evars[i]);
	}
    }
    
    public Struct standardizeVars(VarList vlist) {
	// The existential variables are put into vlist before the inherited standardizing runs.
	for (int i = 0; the_evars != null && i < the_evars.length; i++) {
	    vlist.addVar(the_evars[i]);
	}
	return super.standardizeVars(vlist);
    }
    
    public Variable[] getEVars() {
	// Returns a copy, or a new empty array when none are set, so callers cannot change the stored
	// array through the result.
	return (the_evars == null) ? new Variable[0] : (Variable[]) the_evars.clone();
    }

    public void addEVar(Variable evar) {
	// Prepends the new variable: it goes to index 0 and the existing ones shift right by one, e.g.
	// [X] plus Y gives [Y, X].
	Variable[] vs = new Variable[(the_evars == null ? 0 : the_evars.length) + 1];
	if (the_evars != null) System.arraycopy(the_evars, 0, vs, 1, the_evars.length);
	vs[0] = evar;
	the_evars = vs;
    }
    
    /**
     * @return goal should be stored in arg 2
     */
    public Literal getGoalLit() {
	return (Literal) argAt(2);
    }
    
    public StringBuffer toPrologSB(StringBuffer sb, boolean depth) {
	sb.append(functor().toPrologString()).append("(")
	    .append(argAt(1).toPrologString()).append(",");
	// With existential variables X and Y this prints setof(T,[X,Y]^G,L) from each part's Prolog
	// form; with none the ^ part is left out.
	if (the_evars != null && the_evars.length > 0) {
	    sb.append("[").append(the_evars[0].toPrologString());
	    for (int i = 1; i < the_evars.length; i++) {
		sb.append(",").append(the_evars[i].toPrologString());
	    }
	    sb.append("]").append("^");
	}
	sb.append(argAt(2).toPrologString()).append(",")
	    .append(argAt(3).toPrologString()).append(")");
	return sb;
    }
    
    public Struct genStruct() {
	// Otherwise arg 2 is wrapped as EPRED(list of variables, goal), and a new literal is built
	// with the same functor and outer arguments.
	if (the_evars == null || the_evars.length == 0) return this;
	ArrayTerm elist = new ArrayTerm(the_evars);
	Literal eqlit = new Literal(ExistsAggregLit.EPRED, elist, arg(2));
	return new Literal(functor(), arg(1), eqlit, arg(3));
    }
}

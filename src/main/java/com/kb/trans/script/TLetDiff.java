/*
 * Rewrites each formula that contains the goal "different" predicate so it uses the body predicate
 * instead. A two-argument literal only has its functor swapped. Any other arity is expanded into a
 * conjunction of body-predicate literals, one for each unordered pair of its arguments. The
 * rewrite runs on a deep clone, first on the conclusions and then on the antecedents, recursing
 * into nested structures, and the clone then replaces the original in the bank. Afterwards one
 * rule is added, saying the body predicate holds when the equality predicate does not, and the
 * goal predicate is replaced by the body predicate through getCST().
 */
package com.kb.trans.script;

import com.kb.logic.Conj;
import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.logic.util.FormulaEnum;
import com.kb.logic.util.LitList;
import com.kb.logic.util.TermList;
import com.kb.trans.BuiltInLit;
import com.kb.trans.TransRule;
import com.kb.util.Combinations;

/**
   Handles "different" goal and subgoal preds.  It
   instantiates all possible (unordered) distinct
   pairs of arguments in the goal or subgoal.
   This affects subgoals in rule bodies and rule heads,
   including nested occurrences.
 */
public class TLetDiff extends Translet {
    private Predicate the_gdp;
    private Predicate the_bdp;
    private Predicate the_eqp;

    public TLetDiff(Translator tr, Predicate gdp, Predicate bdp, 
	Predicate eqp) {
	super(tr);
	the_gdp = gdp;
	the_bdp = bdp;
	the_eqp = eqp;
    }

    public void trans() throws Throwable {
	FormulaEnum enumr = formulas();
	while (enumr.more()) {
	    Formula f = enumr.nextFormula();
	    if (f.contains(the_gdp, true))
		diff_trans(f, the_gdp, the_bdp);
	}
	//now add the diff :- not equals rule
	Variable x = new Variable("X");
	Variable y = new Variable("Y");
	Literal head = new Literal(the_bdp, x, y);
	Literal b1 = new Literal(the_eqp, x, y);
	b1.makeNeg();
	LitList body = new LitList(b1);
	TransRule trule = new TransRule(head, body);
	trule.setImportance(100);
	fb_add(trule, "different: diff :- not equals rule");
	getCST().replaceCS(the_gdp, the_bdp);
    }
    
    private void diff_trans(Formula f, Predicate gdp, Predicate bdp) {
	// Both passes below mutate the clone, so the original stays intact until fb_update swaps it
	// in.
	Formula fclone = (Formula) f.deepClone();
	diff_trans(fclone, gdp, bdp, true);
	diff_trans(fclone, gdp, bdp, false);
	fb_update(f, fclone);
    }

    private void diff_trans(Formula f, Predicate gdp, Predicate bdp,
			    boolean tc) {
	// Walks from the last position down to 1, so the literals spliced in at position i never shift
	// the earlier positions still to be visited.
	for (int i = tc ? f.concSize() : f.anteSize(); i >= 1; i--) {
	    Literal lit = tc ? f.concAt(i) : f.anteAt(i);
	    if (lit.functor().equals(gdp)) {
		if (lit.length() != 2) {
		    Term newt = conv_diff(lit, gdp, bdp);
		    if (tc)
			f.removeConcAt(i);
		    else
			f.removeAnteAt(i);
		    Conj c = newt instanceof Conj ? (Conj) newt
			: new Conj(new Term[] { newt });
		    for (int j = 1, len = c.length(); j <= len; j++) {
			if (tc) {
			    f.insertConcAt((Literal) c.argAt(j), i);
			} else {
			    f.insertAnteAt((Literal) c.argAt(j), i);
			}
		    }
		} else {
		    lit.setFunctor(bdp);
		}
	    } else {
		// A literal whose functor differs may still hold goal literals among its arguments, so its
		// arguments are searched.
		diff_trans_aux(lit, gdp, bdp);
	    }
	}
    }

    //piggyback diff form, in place
    private void diff_trans_aux(Struct s, Predicate gdp, Predicate bdp) {
	for (int i = 1, len = s.length(); i <= len; i++) {
	    Term a = s.argAt(i);
	    if (a instanceof Literal && 
		((Literal) a).functor().equals(gdp)) {
		if (((Literal) a).length() == 2) {
		    ((Literal) a).setFunctor(bdp);
		} else {
		    // Nested occurrences are not spliced into a list; the whole conjunction term replaces
		    // the argument at index i.
		    s.replaceArgAt(conv_diff((Literal) a, gdp, bdp), i);
		}
	    } else if (a instanceof Struct) {
		diff_trans_aux((Struct) a, gdp, bdp);
	    }
	}
    }

    private Term conv_diff(Literal lit, Predicate gdp, Predicate bdp) {
	if (lit.length() == 1)
	    return BuiltInLit.TRUE;
	// choose2 is expected to yield each unordered pair of arguments as a two-element array, so n
	// arguments give n(n-1)/2 literals.
	Object[][] grps = Combinations.choose2(lit.args());
	TermList tlist = new TermList(grps.length);
	for (int i = 0;  i < grps.length; i++) {
	    tlist.add(new Literal(bdp, (Term[]) grps[i]));
	}
	return new Conj(tlist.toTermArray());
    }
}

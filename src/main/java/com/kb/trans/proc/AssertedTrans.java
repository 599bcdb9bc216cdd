package com.kb.trans.proc;

import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.trans.NoMappingException;
import com.kb.trans.NonLitException;
import com.kb.trans.TransRule;
import com.kb.trans.util.TransMap;

/**
 * An AssertedTrans instance will take an 'extended rule' r (defined as
 * a rule which may contain a conclusion or subgoal which takes a
 * literal as an argument) and replace every literal whose functor is
 * the assertion predicate by its first argument, which must be a
 * literal.  The functor of that embedded literal is replaced by its
 * mapping in the input TransMap where one exists.
 */
public class AssertedTrans extends TransProc {

    private final TransMap the_ht;
    private final TransMap the_ht2;
    private final Predicate the_ap;
    private Rule the_rule;
    private TransRule new_rule;

    /**
     * @param the_ap the assertion predicate
     * @param the_ht the map which translates LOG syms to EDB syms
     * @param the_ht2 if not null, functors without a mapping in the_ht
     * must be keys of this map
     */
    public AssertedTrans(Predicate the_ap, TransMap the_ht,
			 TransMap the_ht2) {
	this.the_ap = the_ap;
	this.the_ht = the_ht;
	this.the_ht2 = the_ht2;
    }

    protected final void initialize() {
	super.initialize();
	new_rule = null;
    }

    protected final void trans() throws NoMappingException, NonLitException {
	// A rule with no assertion predicate anywhere, including its own functor, leaves new_rule
	// null, so getResult returns null.
	if (!contains_ap(the_rule)) return;
	new_rule = buildTransRule(the_rule);
	rep_ap(new_rule);
    }

    private boolean contains_ap(Struct s) {
	if (s.functor().equals(the_ap)) return true;
	int l = s.length();
	// Arguments are numbered from 1 to length.
	for (int i=1; i <= l; i++) {
	    Term t = s.argAt(i);
	    if (t instanceof Struct)
		if (contains_ap((Struct) t))
		    return true;
	}
	return false;
    }
	    
    private void rep_ap(Struct s) throws NonLitException,
					 NoMappingException {
	int l = s.length();
	for (int i=1; i <= l; i++) {
	    Term t = s.argAt(i);
	    if (t instanceof Struct) {
		Struct t2 = (Struct) t;
		// Recurse first so that assertions nested deeper are replaced before this argument is
		// tested.
		rep_ap(t2);
		if (t2.functor().equals(the_ap)) {
		    t = t2.argAt(1);
		    if (!(t instanceof Literal))
			throw new NonLitException("Expected arg1 to be"+
						  " a literal",s);
		    Struct lit = (Literal) t;
		    Term f = lit.functor();
		    Predicate new_f = (Predicate) the_ht.get(f);
		    if (new_f == null) {
			// With no second map, any unmapped functor is kept as is; with one, it is kept only if
			// it is a key there.
			if (the_ht2 == null || the_ht2.containsKey(f))
			    new_f = (Predicate) f;
			else
			    throw new NoMappingException("No EDB version "+
							 "mapping for functor "+
							 "of "+lit,f);
		    }
		    lit.setFunctor(new_f);
		    // The assertion term at position i is replaced by its embedded literal, whose functor
		    // was changed in place.
		    s.replaceArgAt(lit,i);
		}
	    }
	}
    }

    public final void setInput(Rule inp_rule) {
	this.the_rule = inp_rule;
    }
       
    public final TransRule getResult() {
	return new_rule;
    }
}

package com.kb.trans.proc;

import com.kb.logic.ArrayTerm;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Term;
import com.kb.logic.util.LitList;
import com.kb.logic.util.PredList;
import com.kb.trans.NoMappingException;
import com.kb.trans.NotArrayException;
import com.kb.trans.util.TransMap;

/**
 * An AbFactTrans takes an 'abnormal' literal and produces new
 * literals from it.
 * 
 * The first position of the 'abnormal' literal is the array, which
 * provides the terms of the resulting literals.  The second position of
 * abnormal is looked up in the TransMap to obtain the list of
 * predicates; one new literal is built for each of them.
 */
public class AbFactTrans extends TransProc {

    private final TransMap the_map;
    private final LitList new_lits = new LitList(10);
    private Literal the_ablit;

    public AbFactTrans(TransMap the_map) {
	this.the_map = the_map;
    }

    protected final void trans() throws NotArrayException, 
					NoMappingException {
	// With no abnormal literal set, nothing is produced and getNewLits returns an empty array.
	if (the_ablit == null) return;
	Term o = the_ablit.argAt(1);

	if (!(o instanceof ArrayTerm))
	    throw new NotArrayException("1st arg to abnormal is not "+
					"an array term (as expected)",
					the_ablit);

	Term key = the_ablit.argAt(2);
	// An empty predicate list yields no literals and no error; only a missing key throws.
	PredList pl = (PredList) the_map.get(key);
	if (pl == null) {
	    throw new NoMappingException(("no mapping for 2nd"+
					  " arg to ")+the_ablit, key);
	}
	
	int pl_size = pl.size();
	for (int i=0; i < pl_size; i++) {
	    Predicate pred = pl.predAt(i);
	    // Every new literal takes its arguments from the same array term, one literal per
	    // predicate in list order.
	    Term[] args = ((ArrayTerm) o).args();
	    new_lits.addLit(new Literal(pred,args));
	}
    }

    /**
     * Clears literals from the previous input so getNewLits reports only the current one.
     */
    protected final void initialize() {
	super.initialize();
	new_lits.clear();
    }

    public final void setAbLit(Literal l) {
	the_ablit = l;
    }

    public final Literal[] getNewLits() {
	return new_lits.toLitArray();
    }

    public Literal getInput() {
	return the_ablit;
    }
}

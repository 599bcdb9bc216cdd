package com.kb.trans.util;

import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Num;
import com.kb.logic.Term;
import com.kb.logic.util.StructHt;
import com.kb.trans.AIDTerm;

/** An AID generator that generates incrementally increasing integers. 
 * When using a map, a ground literal always gets the same AID. */

public class AIDGen_OneUp implements AIDGenerator {
    /**
     * One counter serves mapped and unmapped AIDs alike, so numbering starts at 1 and never
     * repeats.
     */
    private int the_cnt = 0;
    private StructHt the_map;
    public AIDGen_OneUp(boolean using_map) { 
	// Without a map, identical ground literals still get different numbers.
	if (using_map) the_map = new StructHt();
    }
    public Term genAID(Literal target, Formula kb_rule) {
	target.functor();
	if ((the_map != null) && target.isGround()) {
	    Term aid = null;
	    if ((aid = (Term)the_map.get(target)) == null) { 
		the_map.put(target, (aid = new AIDTerm(new Num(++the_cnt))));
	    }
	    return aid; 
	} else return new AIDTerm(new Num(++the_cnt));
    }
}

/*
 * Builds an intersection built-in literal whose predicate and argument layout depend on how many
 * tag/variable pairs are given. With 2, 3 or 4 pairs, each pair is laid out flat and followed by
 * start and end, under a predicate of matching arity. With any other count, the pairs are packed
 * into one array of KBTIFTerm entries and the three-argument form is used.
 */
package com.kb.trans;

import com.kb.logic.ArrayTerm;
import com.kb.logic.Struct;
import com.kb.logic.Term;

public class TInterLit extends BuiltInLit {
    public TInterLit(Term[] tags, Term[] vars,
		     Term start, Term end) {
	super(get_tinters(tags.length),
	      build_args(tags, vars, start, end));
    }
    
    private static Term get_tinters(int num) {
	switch (num) {
	case 2:
	    return BuiltInPred.TINTER_6;
	case 3:
	    return BuiltInPred.TINTER_8;
	case 4:
	    return BuiltInPred.TINTER_10;
	default:
	    return BuiltInPred.TINTER_3;
	}
    }

    private static Term[] build_args(Term[] tags, Term[] vars,
				     Term start, Term end) {
	Term[] args = null;
	// For example, 3 pairs give 3*2+2 = 8 arguments: t1,v1,t2,v2,t3,v3,start,end. vars must hold
	// at least tags.length entries.
	int total_size = (tags.length * 2) + 2;
	switch (total_size) {
	case 6: case 8: case 10:
	    args = new Term[total_size];
	    int index = 0;
	    for (int i = 0; i < tags.length; i++) {
		args[index++] = tags[i];
		args[index++] = vars[i];
	    }
	    args[index++] = start;
	    args[index] = end;
	    break;
	    
	default:
	    args = new Term[3];
	    Struct tif_arr_term = new ArrayTerm();
	    for (int i = 0; i < tags.length; i++) {
		tif_arr_term.addArg(new KBTIFTerm(tags[i], vars[i]));
	    }
	    args[0] = tif_arr_term;
	    args[1] = start;
	    args[2] = end;
	}
	return args;
    }
}

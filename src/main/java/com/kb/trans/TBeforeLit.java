/*
 * Builds a two-argument TBEF_PRED literal that extends Literal directly and is marked through the
 * BuiltIn interface.
 */
package com.kb.trans;

import com.kb.logic.Literal;
import com.kb.logic.Term;

public class TBeforeLit extends Literal implements BuiltIn {
    public TBeforeLit(Term acl1, Term acl2) {
	super(BuiltInPred.TBEF_PRED, acl1, acl2);
    }
}

/*
 * Builds a translation rule whose head is the given KBWILit and whose first body literal is the
 * original premise passed through makePos. It then adds a TInterLit antecedent that pairs the
 * head's first and second arguments with the premise's start and end time terms, plus two fresh
 * anonymous variables.
 */
package com.kb.trans;

import com.kb.logic.AnonVar;
import com.kb.logic.Literal;
import com.kb.logic.Term;
import com.kb.logic.util.LitList;

public class KBWIRule extends TransRule
{
    //head is kb wi lit, first body lit is the original premise
    public KBWIRule(KBWILit lit, Literal orig_premise)
    {
	super(lit, new LitList(orig_premise.makePos()));
	Term h1=lit.argAt(1);
	Term h2=lit.argAt(2);
	
	TransPred pred = (TransPred)orig_premise.pred();
	int st_pos = pred.getPos("t st");
	int en_pos = pred.getPos("t en");
	// The premise's TransPred must tag both "t st" and "t en" positions; a -1 from getPos means a
	// tag is missing, and that raises a TransError.
	if ((st_pos==-1) || (en_pos==-1))
	    throw new TransError("no starting/ending time point argument"+
				 "positions tagged for "+pred);
		
	Term st = orig_premise.argAt(st_pos);
	Term en = orig_premise.argAt(en_pos);

	AnonVar v1 = new AnonVar();
	AnonVar v2 = new AnonVar();

	addAnte(new TInterLit(new Term[] {h1, st}, new Term[] {h2, en},
			      v1, v2));

	setImportance(75);
    }
}

package com.kb.trans;

import com.kb.logic.Literal;
import com.kb.logic.util.LitList;

/** for converting arg of a schema pred (p,s) into a clause (p):-(s) */
public class SchemaRule extends TransRule
{
    public SchemaRule(Literal conclusion, LitList antecedent)
    {
	super(conclusion, antecedent);
	// The head must carry a SchemaPred functor. Importance 50 sits below the 75 used by NegRule
	// and KBWIRule.
	if (!(conclusion.functor() instanceof SchemaPred))
	    throw new TransError
		("Expected functor to be a SchemaPred: "+conclusion);
	
	setImportance(50);
    }
}

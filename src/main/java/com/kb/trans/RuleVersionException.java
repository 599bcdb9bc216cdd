/*
 * Translation exception carrying a CNF as its expression and an array of rules, both returned by
 * getters; the message-only constructor leaves both null.
 */
package com.kb.trans;

import com.kb.logic.CNF;
import com.kb.logic.Rule;

public class RuleVersionException extends TransException
{
    private Rule[] the_rules;

    public RuleVersionException(String s)
    { this(s, null, null);}

    public RuleVersionException(String s, CNF cnf, Rule[] rules) {
        super(s, cnf);
        the_rules=rules;
    }

    public Rule[] getRules() { return the_rules;}
    public CNF getCNF() { return (CNF)getExpression();}
}

/*
 * Attaches a rule ID to a rule: setInput stores a TransRule and an ID term, trans builds a new
 * TransRule from that input and sets its RIDSG to a RuleIDLit wrapping the ID, and getResult
 * returns it.
 */
package com.kb.trans.proc;

import com.kb.logic.Rule;
import com.kb.logic.Term;
import com.kb.trans.RuleIDLit;
import com.kb.trans.TransRule;

/**
 * Gives rules ID construct names.
 */
public class RuleIDTrans extends TransProc {
    // fields for trans inputs.
    private TransRule the_rule;
    private Term the_rid;
    // field for results
    private Rule new_rule;

    protected final void trans() {
        TransRule rule = buildTransRule(the_rule);
        rule.setRIDSG(new RuleIDLit(the_rid));
        new_rule = rule;
    }

    protected void initialize() {
        super.initialize();
        // Clears the last result so getResult gives null until trans runs again.
        new_rule = null;
    }

    public final Rule getResult() {
        return new_rule;
    }

    public final void setInput(TransRule the_rule, Term the_rid) {
        this.the_rule = the_rule;
        this.the_rid = the_rid;
    }

    public Rule getInput() {
        return the_rule;
    }

    public Term getInputRID() {
        return the_rid;
    }
}

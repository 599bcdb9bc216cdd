/*
 * Rule enumeration over FormulaEnum: an array goes straight to the superclass, and an Enumeration
 * is paired with the Rule class unless another class is given.
 */
package com.kb.logic.util;

import com.kb.logic.Rule;

import java.util.Enumeration;

public class RuleEnum extends FormulaEnum {

    public static Class RULE_CLASS = null;

    static {
	try {
	    // A failed lookup is only printed, leaving RULE_CLASS null.
	    RULE_CLASS = Class.forName("com.kb.logic.Rule");
	} catch (ClassNotFoundException ex) {
	    System.out.println(ex.getMessage());
	    ex.printStackTrace();
	}
    }


    public RuleEnum(Rule[] fa) {
	super(fa);
    }

    public RuleEnum(Enumeration fe) {
	this(fe, RULE_CLASS);
    }

    public RuleEnum(Enumeration fe, Class clz) {
	super(fe, clz);
    }

    public Rule nextRule() { 
	return (Rule) nextFormula();
    }

}

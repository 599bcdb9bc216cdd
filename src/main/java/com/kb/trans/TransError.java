/*
 * Unchecked error for translation failures that carries a message and an optional offending
 * expression, which can be replaced after construction.
 */
package com.kb.trans;

import com.kb.logic.Expression;

import java.io.Serializable;

public class TransError extends Error implements Serializable {
    private Expression the_expr;
    
    public TransError(String msg) {
	this(msg, null);
    }
    
    public TransError(String msg, Expression except_term) {
	super(msg);
	this.the_expr = except_term;
    }
    
    public Expression getExpression() {
	return the_expr;
    }
    
    public void setExpression(Expression expr) {
	the_expr = expr;
    }
    
    public String toString() {
	// With no expression set, the output ends in "Expression: " followed by nothing.
	String expr_str = (the_expr != null) ? the_expr.toString() : "";
	return super.toString() + "\nExpression: " + expr_str;
    }
}

/*
 * Checked exception for translation failures that carries a message and an optional expression,
 * which can be replaced through setExpression. TooManyNLitException builds on it.
 */
package com.kb.trans;

import com.kb.logic.Expression;

import java.io.Serializable;

public class TransException extends Exception implements Serializable {
    private Expression the_expr;
    
    public TransException(String msg) {
	this(msg, null);
    }
    
    public TransException(String msg, Expression except_term) {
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
	// A null expression becomes an empty string, so the second line reads just "Expression: ".
	String expr_str = (the_expr != null) ? the_expr.toString() : "";
	return super.toString() + "\nExpression: " + expr_str;
    }
}

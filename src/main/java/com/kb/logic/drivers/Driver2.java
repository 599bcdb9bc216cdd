/*
 * Negates p1(a1, X), clones it and makes the clone positive, then prints both to show whether the
 * change reaches the original. It then prints p1(X, a1) through toPrologString(false) before and
 * after negation.
 */
package com.kb.logic.drivers;

import com.kb.logic.Constant;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Variable;

public class Driver2 {

    public static void main(String[] args) {

	Variable X = new Variable( "X" );
	
	Constant a1 = new Constant( "a1" );
	
	Predicate p1 = new Predicate( "p1", 2 );
	Literal l0 = new Literal( p1, a1, X );
	l0.makeNeg();
	System.out.println("l0: " + l0 );
	
	Literal l1 = l0.cloneLit();
	System.out.println("l1: " + l1 );
	
	l1.makePos();
	System.out.println("after clone & mk l1.makePos l0: " + l0 );
	System.out.println("                            l1: " + l1 );

	Literal l2 = new Literal( p1, X, a1 );
	System.out.println("infix: " + l2.toPrologString(false) );
	l2.makeNeg();
	System.out.println("infix: " + l2.toPrologString(false) );
	

    }
    
}

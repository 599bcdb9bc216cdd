/*
 * Builds four ArrayTerm values from the constants a and b and the variable R, and prints each
 * one's string form next to its genStruct result so the two renderings can be compared.
 */
package com.kb.logic.drivers;

import com.kb.logic.ArrayTerm;
import com.kb.logic.Constant;
import com.kb.logic.Term;
import com.kb.logic.Variable;

public class Driver {

    public static final void main( String[] args ) {

	Constant a_atom = new Constant( "a" );
	Constant b_atom = new Constant( "b" );
	Variable R_var = new Variable( "R" );


	ArrayTerm at1 = new ArrayTerm( new Term[] {a_atom, b_atom} );
	System.out.println("[a,b]: " + at1 );
	System.out.println("  genStruct: " + at1.genStruct() );


	ArrayTerm at2 = new ArrayTerm( new Term[] {a_atom, b_atom, R_var} );
	// Concatenation is switched on after construction; the label printed beside it writes this
	// term as [a|[b|R]], with R in tail position.
	at2.setConcatenation( true );
        System.out.println("[a|[b|R]]: " + at2 );
	System.out.println("  genStruct: " + at2.genStruct() );

	// A one-element term holding only R, with concatenation on, is labelled simply as R.
	ArrayTerm at3 = new ArrayTerm( new Term[] { R_var } );
	at3.setConcatenation( true );
        System.out.println("R: " + at3 );
	System.out.println("  genStruct: " + at3.genStruct() );

	ArrayTerm at4 = new ArrayTerm( new Term[] { a_atom, R_var } );
	at4.setConcatenation( true );
        System.out.println("[a|R]: " + at4 );
	System.out.println("  genStruct: " + at4.genStruct() );

    }


}

package com.kb.logic.drivers;

import com.kb.logic.Constant;
import com.kb.logic.Subst;
import com.kb.logic.Variable;

/**
 * Checks Subst.isRecursive on chains of variable bindings.
 */
public class Driver3 {

    public static void main( String[] args ) {
	Variable X1 = new Variable( "X1" );
	Variable X2 = new Variable( "X2" );
	Variable X3 = new Variable( "X3" );
	Variable X4 = new Variable( "X4" );
	Variable Y1 = new Variable( "Y1" );
	Variable Y2 = new Variable( "Y2" );
	Variable Y3 = new Variable( "Y3" );
	Variable Y4 = new Variable( "Y4" );

	Constant a1 = new Constant( "a1" );
	Constant a2 = new Constant( "a2" );
	Constant a3 = new Constant( "a3" );

	/**
	 * Subst should be the following, based on unique schema var IDs:
	 *
	 * sub1:
	 *  X1 -> X2
	 *  X2 -> X3
	 *  X3 -> X4
	 *  X4 -> a1
	 *
	 */
	Subst sub1 = new Subst();
	sub1.addSubst( X1, X2 );
	sub1.addSubst( X2, X3 );
	sub1.addSubst( X3, X4 );
	sub1.addSubst( X4, a1 );
	// sub1's chain X1, X2, X3, X4 ends in the constant a1, so it has no cycle.
	System.out.println("is sub1 recursive? " + sub1.isRecursive() );

	/**
	 * Subst should be the following, based on unique schema var IDs:
	 *
	 * sub2:
	 *
	 *  X1 -> X2
	 *  X2 -> X3
	 *  X3 -> a1
	 *
	 */
	Subst sub2 = new Subst();
	sub2.addSubst( X1, X2 );
	sub2.addSubst( X2, X3 );
	sub2.addSubst( X3, a1 );

	/**
	 * sub4:
	 *  Y1 -> Y2
	 *  Y2 -> Y3
	 *  Y3 -> Y4
	 *
	 * so,
	 * sub1 U sub4:
	 *
	 * X1 -> X2
	 * X2 -> X3
	 * X3 -> X4
	 * X4 -> a1
	 *
	 * Y1 -> Y2
	 * Y2 -> Y3
	 * Y3 -> Y4
	 *
	 */
	Subst sub4U = sub1;
	// sub4U is the same object as sub1, not a copy, so these Y bindings are added to sub1 as well.
	sub4U.addSubst( Y1, Y2 );
	sub4U.addSubst( Y2, Y3 );
	sub4U.addSubst( Y3, Y4 );

	/**
	 * Close the Y chain into a cycle:
	 * Y4 -> Y1
	 */
	sub4U.addSubst( Y4, Y1 );
	// The value tested is the union with Y4 -> Y1 added, which closes Y1 -> Y2 -> Y3 -> Y4 into a
	// cycle beside the acyclic X chain.
	System.out.println("is sub2 recursive? " + sub4U.isRecursive() );


    }

}

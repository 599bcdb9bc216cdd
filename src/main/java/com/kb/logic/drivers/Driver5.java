/*
 * Builds a Rule with the conclusion p1(a1, X) and four antecedents over p1, p2 and p3, and clones
 * it. It then reads, removes and inserts antecedents, printing after each step, and finally prints
 * both the rule and its clone so the changes can be compared with the copy.
 */
package com.kb.logic.drivers;

import com.kb.logic.Constant;
import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Variable;

public class Driver5 {

  public static void main( String[] args ) {
    Variable X = new Variable("X");
    Variable Y = new Variable("Y");
    Variable Z = new Variable("Z");

    Constant a1 = new Constant( "a1" );
    Constant a2 = new Constant( "a2" );
    Constant a3 = new Constant( "a3" );

    Predicate p1 = new Predicate("p1",2);
    Predicate p2 = new Predicate("p2",2);
    Predicate p3 = new Predicate("p3",2);

    // p1(a1, X)
    Literal p1_a1_X  = new Literal( p1, a1, X );
    // p2(a2, Y)
    Literal p2_a2_Y  = new Literal( p2, a2, Y );
    // p3(a3, Z)
    Literal p3_a3_Z  = new Literal( p3, a3, Z );
    // p1(a1, Y)
    Literal p1_a1_Y  = new Literal( p1, a1, Y );
    // p2(a2, Z)
    Literal p2_a2_z  = new Literal( p2, a2, Z );

    // Antecedent order is p2(a2,Y), p3(a3,Z), p1(a1,Y), p2(a2,Z); the positional calls below
    // depend on it.
    Rule rule = new Rule(
      p1_a1_X,
      new Literal[] {
	p2_a2_Y,
	p3_a3_Z,
	p1_a1_Y,
	p2_a2_z }
                          );
    // test rule clone
    Rule clonerule = (Rule)rule.clone();

    

    Formula.setPPrint( true );
    System.out.println();
    System.out.println("for Rule:\n" + rule );
    System.out.println("ante at 2 " + rule.anteAt( 2 ) );
    System.out.println("conc at 1 " + rule.concAt( 1 ) );
    // After antecedent 2 is removed, the three anteAt calls that follow show the shortened list.
    System.out.println("remove ante at 2: " + rule.removeAnteAt( 2 ) );
    System.out.println("ante at 1 " + rule.anteAt( 1 ) );
    System.out.println("ante at 2 " + rule.anteAt( 2 ) );
    System.out.println("ante at 3 " + rule.anteAt( 3 ) );
    System.out.println("conc at 1 " + rule.concAt( 1 ) );
    System.out.println("remove ante at 1: " + rule.removeAnteAt( 1 ) );
    System.out.println("insertAnteAt: " + p2_a2_Y + ", " + 1 );
    rule.insertAnteAt( p2_a2_Y, 1 );
    System.out.println("insertAnteAt: " + p1_a1_X + ", " + 2 );
    // The rule's own conclusion literal is inserted as an antecedent, as the same object rather
    // than a copy.
    rule.insertAnteAt( p1_a1_X, 2 );
    System.out.println("Rule is now:\n" + rule );
    System.out.println("\nRule clone is:\n" + clonerule );
  }

}

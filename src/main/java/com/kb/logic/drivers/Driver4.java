/*
 * Builds variables, constants, two-place predicates and function terms, then a CNF from five
 * literals, and drives its antecedent and conclusion accessors, removals, additions and insertions
 * in a fixed order, printing after each call. A clone taken right after construction is printed
 * last so it can be compared with the changed CNF.
 */
package com.kb.logic.drivers;

import com.kb.logic.CNF;
import com.kb.logic.Constant;
import com.kb.logic.Formula;
import com.kb.logic.Function;
import com.kb.logic.FunctionTerm;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Variable;

public class Driver4 {

    public static void main( String[] args ) {
      Variable W  = new Variable( "W" );
      Variable X  = new Variable( "X" );
      Variable X1 = new Variable( "X1" );
      Variable Z  = new Variable( "Z" );

      Constant a1 = new Constant( "a1" );
      Constant a2 = new Constant( "a2" );
      Constant a3 = new Constant( "a3" );

      Predicate p1 = new Predicate( "p1", 2 );
      Predicate p2 = new Predicate( "p2", 2 );
      Predicate p3 = new Predicate( "p3", 2 );
      Predicate p4 = new Predicate( "p4", 2 );

      Function f1 = new Function( "f1", 1 );
      Function f2 = new Function( "f2", 2 );

      FunctionTerm f1_a1 = new FunctionTerm( f1, a1 );
      FunctionTerm f1_Z  = new FunctionTerm( f1, Z  );
      FunctionTerm f2_a21 = new FunctionTerm( f2, a3, a2 );
      FunctionTerm f2_X1 = new FunctionTerm( f2,  X,  X1  );

      // p1(a1, a3)
      Literal l1 = new Literal( p1, a1, a3 );
      Literal l2 = new Literal( p1, a1, X );
      // Both literals are negated before they are cloned into the CNF, so the CNF receives negated
      // copies.
      l1.makeNeg();
      l2.makeNeg();


      // p2(a2, f1(a1))
      Literal p2_a2_f1_a1 = new Literal( p2, a2, f1_a1 );

      // p2(a2, f1(Z))
      Literal p2_a2_f1_Z = new Literal( p2, a2, f1_Z );

      // p3(a1, a3)
      Literal p3_a1_a3 = new Literal( p3, a1, a3 );

      // p3(a1, a1)
      Literal p3_a1_a1 = new Literal( p3, a1, a1 );

      // p3(X, a1)
      Literal p3_X_a1 = new Literal( p3, X, a1 );

      // p3(a1, Z)
      Literal p3_a1_Z = new Literal( p3, a1, Z );

      // p3(X, a1)
      Literal p3_X_a1Too = new Literal( p3, X, a1 );

      // p4(f2(a3, a2), X1)
      Literal p4_f2_a3_a2_X1 = new Literal( p4, f2_a21, X1 );

      // p4(f2(X, X1), a2)
      Literal p4_f2_X_X1_a2 = new Literal( p4, f2_X1, a2 );

      // p4(Z, X)
      Literal p4_Z_X = new Literal( p4, Z, X );

      // p4(W, X1)
      Literal p4_W_X1 = new Literal( p4, W, X1 );

      // p4(X, X)
      Literal p4_X_X = new Literal( p4, X, X );


      // l1 and l2 go in as clones, but the p3 literals are passed as the very objects, so p3_a1_a3
      // added later through addConc is the same object already in this array.
      CNF cnf = new CNF(
			new Literal[] {
			  l1.cloneLit(),
			  l2.cloneLit(),
			  p3_a1_a3,
			  p3_a1_a1,
			  p3_a1_Z 
      });

      // test cnf clone
      CNF clonecnf = (CNF)cnf.clone();
      
      // Pretty-printing is a static Formula setting, so it applies to every later toString here,
      // the final clone included.
      Formula.setPPrint( true );
      System.out.println();
      System.out.println("for CNF:\n" + cnf );
      // Each removal below changes what the following anteAt and concAt calls see, so these lines
      // must keep their order.
      System.out.println("ante at 2 " + cnf.anteAt( 2 ) );
      System.out.println("conc at 1 " + cnf.concAt( 1 ) );
      System.out.println("conc at 2 " + cnf.concAt( 2 ) );
      // The removal results are printed directly; the accessor lines after them show the CNF after
      // antecedent 2 and conclusion 1 are gone.
      System.out.println("remove ante at 2: " + cnf.removeAnteAt( 2 ) );
      System.out.println("remove conc at 1: " + cnf.removeConcAt( 1 ) );
      System.out.println("ante at 1 " + cnf.anteAt( 1 ) );
      System.out.println("ante at 2 " + cnf.anteAt( 2 ) );
      System.out.println("conc at 1 " + cnf.concAt( 1 ) );
      System.out.println("conc at 2 " + cnf.concAt( 2 ) );
      System.out.println("remove ante at 1: " + cnf.removeAnteAt( 1 ) );
      // negatedVersion is called twice, once for printing and once for adding, so the printed
      // literal and the added one come from separate calls.
      System.out.println("addAnte: " + l1.negatedVersion() );
      cnf.addAnte( l1.negatedVersion() );
      System.out.println("addConc: " + p3_a1_a3 );
      cnf.addConc( p3_a1_a3 );
      System.out.println("addAnte: " + p4_Z_X );
      cnf.addAnte( p4_Z_X );
      System.out.println("addAnte: " + p4_W_X1 );
      cnf.addAnte( p4_W_X1 );
      // insertAnteAt takes the literal first and the position second; p4_Z_X goes in twice, once
      // through addAnte and again at position 2.
      System.out.println("insertAnteAt: " + p4_X_X + ", " + 1 );
      cnf.insertAnteAt( p4_X_X, 1 );
      System.out.println("insertAnteAt: " + p4_Z_X + ", " + 2 );
      cnf.insertAnteAt( p4_Z_X, 2 );
      // The final print reflects every call above; clonecnf was taken before any of them.
      System.out.println("CNF is now:\n" + cnf );
      System.out.println("\nCNF clone is:\n" + clonecnf );
    }

}

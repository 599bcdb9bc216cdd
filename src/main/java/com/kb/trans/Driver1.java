/*
 * Manual demo that prints a TransRule after each change. It wraps p(X,Y) :- q(X,Y) and sets a
 * mode-condition literal for mode (b,b). It then inserts p(X,Y) at antecedent position 1 with tag
 * "orig" and sets a rule-id literal for the number 101. Next it inserts r(X,Y) at position 1
 * again, and finally it replaces the mode condition with one for mode (b,f). The printed rules
 * show where each insert lands relative to the mode-condition and rule-id literals.
 */
package com.kb.trans;

import com.kb.logic.Constant;
import com.kb.logic.Literal;
import com.kb.logic.Num;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Variable;
import com.kb.logic.util.Mode;

public class Driver1 {

  final public static void main(String[] argv) {
    // The constant is not kept; only its construction takes place.
    new Constant("pet");
    Variable x = new Variable("X");
    Variable y = new Variable("Y");

    Predicate ppred = new Predicate("p",2);
    Predicate qpred = new Predicate("q",2);
    Predicate rpred = new Predicate("r",2);

    Literal plit = new Literal(ppred,x,y);
    Literal qlit = new Literal(qpred,x,y);
    Literal rlit = new Literal(rpred,x,y);

    RuleIDLit ridsg = new RuleIDLit(new Num(101L));

    Mode m1 = new Mode("b","b");
    Mode m2 = new Mode("b","f");
    ModeCondLit mcl1 = new ModeCondLit(plit);  
    mcl1.add(m1);
    ModeCondLit mcl2 = new ModeCondLit(plit); 
    mcl2.add(m2);

    Rule r1 = new Rule(plit,qlit);
    TransRule tr1 = new TransRule(r1);
    tr1.setMCL(mcl1);

    System.out.println("tr1: "+tr1);
    System.out.println("attempting to add to pos 1: "+plit);
    tr1.insertAnteAt(plit,1,"orig");
    System.out.println("tr1: "+tr1);
    System.out.println("adding RIDSG ...");
    tr1.setRIDSG(ridsg);
    System.out.println("tr1: "+tr1);
    System.out.println("attempting to add to pos 1: "+rlit);
    tr1.insertAnteAt(rlit,1,"orig");
    System.out.println("tr1: "+tr1);

    System.out.println("Replacing MCL with "+mcl2);
    tr1.setMCL(mcl2);
    System.out.println("tr1: "+tr1);
    
  }

} // class Driver1

/*
 * Builds the literal p(c) and several rules that use it, then opens a SiftingDialog with one rule
 * and two arrays of rules. The first array holds three rules, with bodies of three and five copies
 * of p(c). The second array holds eight rules, and its first three are the same objects as the
 * first array's.
 */
package com.kb.trans.gui;

import com.kb.logic.Constant;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;

public class Driver
{ 
     
     public static void main(String[] args)
     {
          Constant c = new Constant("c");
          Predicate p = new Predicate("p",1);
          Literal l = new Literal(p,c);
          // A rule whose head and single body literal are the same literal p(c).
          Rule r = new Rule(l, l);
          Rule[] both = { 
               new Rule(l,new Literal[] {l, l, l}),
               new Rule(l,new Literal[] {l, l, l, l, l}),
               new Rule(l,new Literal[] {l, l, l, l, l}),
          };
          // Reuses the objects in both rather than copies, so the dialog gets identical rule
          // instances in both arrays.
          Rule[] many = {
               both[0],
               both[1],
               both[2],
               new Rule(l,new Literal[] {l, l, l, l, l}),
               new Rule(l,new Literal[] {l, l, l, l, l}),
               new Rule(l,new Literal[] {l, l, l, l, l}),
               new Rule(l,new Literal[] {l, l, l, l, l}),
               new Rule(l,new Literal[] {l, l, l, l, l}),
          };
          SiftingDialog sd = new SiftingDialog(r,both,many,true);
          sd.pack();
          sd.setVisible(true);
     }
}

/*
 * Set Emacs C/C++ Indentation style
 * Local variables:
 * c-basic-offset: 4
 * End:
 */

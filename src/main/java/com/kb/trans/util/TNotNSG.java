/*
 * Chooses the negation keyword for a literal: "tnot" when its functor is one of the predicates
 * given at construction, otherwise "not".
 */
package com.kb.trans.util;

import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.util.NegStringGenerator;

import java.util.Hashtable;

public class TNotNSG implements NegStringGenerator {

    @Override
    public String gen(Literal l) {
        if (the_tabs.containsKey(l.functor())) {
            return "tnot";
        } else {
            return "not";
        }
        
    }
    
    public TNotNSG(Predicate[] tabs) {
        // Hashtable rejects null values, so one shared placeholder object serves as every value;
        // only key membership is ever tested.
        the_tabs = new Hashtable(tabs.length);
        Object o = new Object();
        for (int i = 0; i < tabs.length; i++) {
            the_tabs.put(tabs[i],o);           
        }
    }
    
    private Hashtable the_tabs;
}
/*
*   TNotNSG.java
*/

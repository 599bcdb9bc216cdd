/*
 * Applies stratification edits to a dependency graph by forwarding removals, additions and
 * replacements to it. Each overload that takes a StratAction ignores the action, so both forms
 * behave alike. The no-argument constructor leaves the graph null, so setDG must be called before
 * any edit.
 */
package com.kb.logic.depgraph;

import com.kb.logic.Formula;

import java.io.Serializable;

public class StratUpdate implements Serializable {
    private DependencyGraph the_dg;


    public StratUpdate() {the_dg = null;}

     
    public StratUpdate (DependencyGraph dg) {the_dg = dg;}

     
    public Formula remove (Formula f, StratAction action) {
	// The graph's removal result is returned as a Formula.
	return (Formula) the_dg.remove(f);
    }
    
    
    public Formula remove (Formula f) {
        return (Formula) the_dg.remove(f);
    }
    
    
    public void add (Formula f, StratAction action) {
	the_dg.add(f);
    }

    
    public void add (Formula f) {
        the_dg.add(f);
    }

    
    public void update (Formula old_f, Formula new_f, StratAction action) {
	the_dg.replace(old_f, new_f);
    }

    
    public void update (Formula old_f, Formula new_f) {
        the_dg.replace(old_f, new_f);
    }
    

    // no transients
    
    
    public void setDG (DependencyGraph dg) {the_dg = dg;}
}

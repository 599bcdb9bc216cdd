/*
 * Wraps a TableLit for one predicate as a rule. getTabled reads the predicate back from argument 1
 * of the first antecedent.
 */
package com.kb.trans;

import com.kb.logic.Predicate;

public class TableDir extends TransRule implements BuiltIn {
    public TableDir(Predicate tabled) {
	super(new TableLit(tabled), true);
    }
    
    public Predicate getTabled() {
	return (Predicate) anteAt(1).arg(1);
    }
}

/*
 * Represents a table declaration for one predicate, which is stored as the literal's only
 * argument.
 */
package com.kb.trans;

import com.kb.logic.Function;
import com.kb.logic.FunctionTerm;
import com.kb.logic.Literal;
import com.kb.logic.NotStructural;
import com.kb.logic.Num;
import com.kb.logic.Predicate;
import com.kb.logic.Struct;

public class TableLit extends BuiltInLit implements NotStructural {
    public static final Function SLASH = new Function("/", 2);
    
    public TableLit(Predicate predicate) {
	super(BuiltInPred.TABLE_PRED, predicate);
    }
    
    /**
     * Prints table(name/arity), e.g. table(p/2) for a two-place predicate p.
     */
    public StringBuffer toPrologSB(StringBuffer sb, boolean depth) {
	Predicate pred = (Predicate) arg(1);
	return sb.append("table(").append(pred.toPrologString())
	    .append('/').append(pred.arity()).append(')');
    }
    
    /**
     * Turns the predicate into an explicit '/'(pred, arity) function term, so the declaration
     * becomes an ordinary literal structure.
     */
    public Struct genStruct() {
	Predicate pred = (Predicate) arg(1);
	FunctionTerm pterm = new FunctionTerm(SLASH, pred, new Num(pred.arity()));
	return new Literal(BuiltInPred.TABLE_PRED, pterm);
    }
}

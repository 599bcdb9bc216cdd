package com.kb.trans.util;

import com.kb.logic.Expression;
import com.kb.logic.Literal;
import com.kb.logic.Term;
import com.kb.logic.util.VarList;

import java.io.Serializable;

/**
 * utility access to 'constraint' type predicates /functions
 * that govern the value of numerical or string arguments.
 * This 'impl' allows the u.i. to understand these predicates
 * as a single predicate constraint rather than an = and
 * the constraint predicate,  and hopefully allows more
 * optimization.
 */
public interface SysPredUtil extends Serializable {

 /**
  * Tests whether e is one of the constraint predicates or functions.
  */
 public boolean isSysPredExpr( Expression e );

 /**
  * Tests a literal, which may also be detected in the E=RHS form.
  */
 public boolean isSysPredLit( Literal l );

/**
 * returns the predicate e,  if lit is in the form
 * E=RHS another case which may be detected as a SysPredLit/Expr
 */
 public Term getSysTerm( Literal lit );

/**
 * retrieves the expression portion of the term.  
 */
 public Term getExpr( Literal lit );
 
/**
 * wraps the e to form a SPL,  usually '='( l,  E )
 */
 public Literal composeSPL( Term e,  VarList vl );
 
}

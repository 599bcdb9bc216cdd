package com.kb.logic.util;

import com.kb.logic.Expression;
import com.kb.logic.Struct;
import com.kb.logic.Variable;
import com.kb.util.Sort;

import java.util.ArrayList;

/* Creates variable canonical names based on first use.
 **/

public class Canonicallize
{


  public final static CompareExpr COMP_TOTAL
    = new CompareExpr( CompareExpr.TOTAL);
  public final static CompareExpr COMP_PARTIAL_V
    = new CompareExpr( CompareExpr.PARTIAL_V);
  public final static CompareExpr COMP_PARTIAL_NC
    = new CompareExpr( CompareExpr.PARTIAL_NC);


  /** Canonicallize an array of expressions.
      @param exprs The expressions to canonicallize.
      @param start Where to start the var name numbering at.
      @return The next number to start the number at */
  public static int canonExprs(Expression[] exprs, int start) {
    Sort.sort(exprs, COMP_TOTAL);//can't canonicallize the var exprs that
                                 //occur in vars as args.
    //group the exprs so as to reduce the number of nested non-canon vars
    ArrayList equivs = new ArrayList(exprs.length);
    equivs.add( new Integer(0));
    for(int i = 1; i < exprs.length; i++) {
      if(COMP_TOTAL.compareExprs(exprs[i-1], exprs[i]) != 0) {
        equivs.add( new Integer(i));
      }
    }
    return canonEquivClasses(exprs, equivs, start);
  }

  public static int canonEquivClasses(Expression[] exprs,
                                      ArrayList     eq_starts,
                                      int           start_num)
  {
    if(eq_starts.isEmpty())
      return start_num;
    int eq_begin = ((Integer)eq_starts.get(0)).intValue();
    int eq_end = (exprs.length - 1);
    if(eq_starts.size() > 1) {
      eq_end = ((Integer)eq_starts.get(1)).intValue() - 1;
    }
    eq_starts.remove(0);
    int cur_num = start_num;
    try {
      Sort.sort(exprs, COMP_PARTIAL_NC, eq_begin, eq_end);
      for(int i = eq_begin; i <= eq_end; i++) {
        cur_num = varUsage(exprs[i], cur_num);
      }
      //now with all vars canonicallized, do the next eq class
      cur_num = canonEquivClasses(exprs, eq_starts, cur_num);
    } catch ( NonCanonVarException e) {
      //some vars canonicallized in next eq classes
      //so do those first
      cur_num = canonEquivClasses(exprs, eq_starts, cur_num);
      Sort.sort(exprs, COMP_TOTAL, eq_begin, eq_end);
      for(int i = eq_begin; i <= eq_end; i++) {
        cur_num = varUsage(exprs[i], cur_num);
      }
    }
    return cur_num;
  }

  public static int varUsage(Expression[] exprs,
                             int          start)
  {
    int num = start;
    for(int i = 0; i < exprs.length; i++) {
      num = varUsage(exprs[i], num);
    }
    return num;
  }

  public static int varUsage(ExprList exprs,
                             int      start)
  {
    int num = start;
    for(int i = 0; i < exprs.size(); i++) {
      num = varUsage(exprs.exprAt(i), num);
    }
    return num;
  }

  /** Set the name of this expr, and all sub-exprs if it is a struct.
      If the expr is a canonicallized variable, this is a no op.
      @param expr  The expression to "use".
      @param start Where to start the var name numbering at.
      @return The next number to start the number at */
  public static int varUsage(Expression expr, int start) {
    int num = start;
    if(expr instanceof Variable) {
      Variable v = (Variable)expr;
      if( !v.isCanonicallized()) {
        v.setCanonicalName("V" + (num++));
      }
    } else if(expr instanceof Struct) {
      Struct s = (Struct)expr;
      //the functor may itself contain vars, so canonicallize it first
      num = varUsage( s.functor(), num);
      int arity = s.length();
      for(int i = 1; i <= arity; i++) {
        num = varUsage( s.argAt(i), num);
      }
    }
    return num;
  }

}// end class Canonicallize

package com.kb.logic.util;

import com.kb.logic.Atom;
import com.kb.logic.Expression;
import com.kb.logic.Literal;
import com.kb.logic.LogicError;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.util.Compare;

/** Comparison method for sort. */

public class CompareExpr
  implements Compare
{


  /** Total ordering; two non-canonicallized vars compare as equal. */
  public final static int TOTAL = 0;
  /** Canonicallized vars come before non-canon ones; throw exception when two non-canon vars are compared. */
  public final static int PARTIAL_NC = 1;
  /** Throw exception on any var comparison involving a non-canon var. */
  public final static int PARTIAL_V = 2;
  /** How non-canonicallized variables are ordered: TOTAL, PARTIAL_NC or PARTIAL_V. */
  protected int non_canon_order;


  public CompareExpr() {
    this(PARTIAL_V);
  }

  public CompareExpr(int nco) {
    setNonCanonOrder(nco);
  }


  public void setNonCanonOrder(int nco) {
    if((nco == PARTIAL_V) || (nco == PARTIAL_NC) || (nco == TOTAL)) {
      non_canon_order = nco;
    } else {
      throw new LogicError("invalid setting: " + nco);
    }
  }

  public int getNonCanonOrder() {
    return non_canon_order;
  }


  /** Order two exprs: atoms first (by name), then structs
    * (by functor and args), then variables (by canonical name).
    * This part is to put similar exprs next to each other
    * in an ExprList.
    * @return -1 if first is ordered before second */
  public int compareTo(Object o1, Object o2) {
    return compareExprs((Expression)o1, (Expression)o2);
  }

  public int compareExprs(Expression expr1, Expression expr2) {
    if(expr1 == expr2)
      return 0;

    boolean expr1_is_struct = (expr1 instanceof Struct);
    boolean expr2_is_struct = (expr2 instanceof Struct);
    if(expr1_is_struct && expr2_is_struct) {
      return compareStructs( (Struct)expr1, (Struct)expr2);

    } else if((expr1 instanceof Atom) && (expr2 instanceof Atom)) {
      return ((Atom)expr1).name().compareTo(((Atom)expr2).name());

    } else if((expr1 instanceof Atom) && !(expr2 instanceof Atom)) {
      return -1;//compare atoms absed on number of args:none
    } else if(!(expr1 instanceof Atom) && (expr2 instanceof Atom)) {
      return 1;//'' ''

    } else if(expr1_is_struct && !expr2_is_struct) {
      return -1;
    } else if(!expr1_is_struct && expr2_is_struct) {
      return 1;

    } else if((expr1 instanceof Variable) && (expr2 instanceof Variable)) {
      //compare based on Vars
      Variable v1 = (Variable)expr1;
      Variable v2 = (Variable)expr2;
      boolean canon1 = v1.isCanonicallized();
      boolean canon2 = v2.isCanonicallized();
      if(canon1 && canon2) {
        return  v1.canonicalName().compareTo(v2.canonicalName());
      } else if(non_canon_order == PARTIAL_V) {
        throw new NonCanonVarException("comparing two non-canonicallized vars: ("
                                       + v1 + "," + v2 + ") " + expr1 + ", " + expr2);
      } else if(canon1 && !canon2) {
        return -1;
      } else if(!canon1 && canon2) {
        return 1;
      } else if(non_canon_order == TOTAL) {
        return  0;
      } else { //i.e. non_canon_order == PARTIAL_NC
        throw new NonCanonVarException("comparing two non-canonicallized vars: ("
                                       + v1 + "," + v2 + ") " + expr1 + ", " + expr2);
      }
    } else {
      throw new LogicError("unable to order two exprs: " + expr1 + ", "
                           + expr2);
    }
  }

  public int compareStructs(Struct s1, Struct s2) {
    if(s1 == s2)
      return 0;

    if((s1 instanceof Literal) && (s2 instanceof Literal)) {
      Literal l1 = (Literal)s1;
      Literal l2 = (Literal)s2;
      boolean neg1 = l1.isNeg();
      boolean neg2 = l2.isNeg();
      if(neg1 && !neg2) {
        return -1;
      } else if(!neg1 && neg2) {
        return 1;
      }
    }

    int ret;
    try {
      ret = compareExprs( s1.baseFunctor(), s2.baseFunctor());
      if(ret == 0) {
        ret = compareArgs(s1, s2);
      }
    } catch (NonCanonVarException e) {
      throw new NonCanonVarException("In ordering structs, compared two vars, at least one of which was not canonicallized: " + s1 + ", " + s2 + "\n" + e.getMessage());
    }
    return ret;
  }

  public int compareArgs(Struct s1, Struct s2) {
    Term[] args1 = s1.args();
    Term[] args2 = s2.args();
    int    min_len;
    if(args1.length < args2.length) {
      min_len = args1.length;
    } else {
      min_len = args2.length;
    }
    for(int i = 0; i < min_len; i++) {
      try {
        int ret = compareExprs(args1[i], args2[i]);
        if(ret != 0) {
          return ret;
        }
      } catch (NonCanonVarException e) {
        throw new NonCanonVarException("Attempted to compare non canonical vars (arg " + i + ") in structs "  + s1 + ", " + s2 + "\n" + e.getMessage());
      }
    }
    if(args1.length < args2.length) {
      return -1;
    } else if(args1.length > args2.length) {
      return 1;
    } else {
      return 0;
    }
  }

}// end class CompareExpr

/*
 * Built-in literal dynamic(P) whose single argument is a Predicate. toPrologSB writes it as
 * "dynamic(", then the predicate's Prolog string, a slash, its arity and ")", so an arity-2
 * predicate ends in "/2)". genStruct builds the same shape as a literal over a "/" function term,
 * with the arity as a Num.
 */
package com.kb.trans;

import com.kb.logic.Function;
import com.kb.logic.FunctionTerm;
import com.kb.logic.Literal;
import com.kb.logic.NotStructural;
import com.kb.logic.Num;
import com.kb.logic.Predicate;
import com.kb.logic.Struct;

public class DynamicLit extends BuiltInLit implements NotStructural{

  final public static Function SLASH = new Function("/",2);

  public DynamicLit(Predicate pred) {
    super(BuiltInPred.DYN_PRED, pred);
  }

  public StringBuffer toPrologSB(StringBuffer dest,
                                 boolean qi) {
    Predicate pred = (Predicate)arg(1);
    dest.append("dynamic(");
    dest.append(pred.toPrologString());
    dest.append('/');
    dest.append(pred.arity());
    dest.append(')');
    return dest;
  }

  public Struct genStruct() {
    Predicate pred = (Predicate)arg(1);
    FunctionTerm fterm = new FunctionTerm(SLASH,pred,new Num(pred.arity()));
    return new Literal(BuiltInPred.DYN_PRED, fterm);
  }

} // class DynamicLit

/*
 * Holds a fact whose head is KBPROP_PRED over a functor name and a property term, and rejects any
 * property isValidProp refuses. A valid property is one of the thirteen listed constants, or a
 * function term headed by one of the six one-argument functions. toPrologSB prints the name with
 * descString. genStruct builds a head with the name replaced by a name/arity indicator. Both also
 * rewrite a functor that appears as the argument of a function-term property.
 */
package com.kb.trans;

import com.kb.logic.Constant;
import com.kb.logic.Expression;
import com.kb.logic.Function;
import com.kb.logic.FunctionTerm;
import com.kb.logic.Functor;
import com.kb.logic.Literal;
import com.kb.logic.NotStructural;
import com.kb.logic.Num;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.util.LitList;

public class KBPropRule extends TransRule implements NotStructural {

  public static final Function SLASH = new Function("/", 2);

  public static final Constant SI = new Constant("si");
  public static final Constant II = new Constant("ii");
  public static final Constant NG = new Constant("ng");
  public static final Constant CJ = new Constant("cj");
  public static final Constant DJ = new Constant("dj");
  public static final Constant UN = new Constant("un");
  public static final Constant SK = new Constant("sk");
  public static final Constant KE = new Constant("ke");
  public static final Constant PP = new Constant("pp");
  public static final Constant WI = new Constant("wi");
  public static final Constant BI = new Constant("bi");
  public static final Constant SC = new Constant("sc");
  public static final Constant SY = new Constant("sy");
  
  public static final Function IDB = new Function("idb", 1);
  public static final Function EDB = new Function("edb", 1);
  public static final Function FUN = new Function("fun", 1);
  public static final Function LAYER = new Function("layer", 1);
  public static final Function TABLE = new Function("table", 1);
  public static final Function TBASE = new Function("tbase", 1);

  public KBPropRule(Functor fname, Term val) {
    super(new Literal(BuiltInPred.KBPROP_PRED, fname, val), new LitList());
    // The check runs after super, so an invalid value throws TransError only after the fact has
    // been built.
    if (!isValidProp(val))
      throw new TransError("not a valid property constant: " + val);
  }

  // a property is either one of the known constants or a function term
  // built from one of the known one-argument functions
  public boolean isValidProp(Term val) {
    // Any term that is neither a Constant nor a FunctionTerm, such as a variable, falls through to
    // false.
    if (val instanceof Constant) {
      return val.equals(SI) || val.equals(II) ||
             val.equals(NG) || val.equals(CJ) ||
             val.equals(DJ) || val.equals(UN) ||
             val.equals(SK) || val.equals(KE) ||
             val.equals(PP) || val.equals(WI) ||
             val.equals(BI) || val.equals(SC) ||
             val.equals(SY);
    }
    else if (val instanceof FunctionTerm) {
      // Only the function term's functor is compared here; its arguments are not examined.
      Term func = ((FunctionTerm) val).functor();
      return func.equals(IDB) || func.equals(EDB) || func.equals(FUN) ||
             func.equals(LAYER) || func.equals(TABLE) || func.equals(TBASE);
    }
    return false;
  }

  public StringBuffer toPrologSB(StringBuffer sb, String prefix, boolean terminate) {
    Struct kbprop = getFact();
    Functor fname = (Functor) kbprop.arg(1);
    Expression prop = kbprop.arg(2);
    
    sb.append(prefix).append(BuiltInPred.KBPROP_PRED).append('(').
      append(fname.descString()).append(',');
    // A constant prints as is; a function term prints its functor followed by its first argument
    // in parentheses.
    if (prop instanceof Constant)
      sb.append(prop.toPrologString());
    else {
      // The constructor's check ensures that a property which is not a Constant is a FunctionTerm,
      // so this cast holds.
      FunctionTerm fprop = (FunctionTerm) prop;
      sb.append(fprop.functor().toPrologString()).append('(');
      Expression fparam = fprop.arg(1);
      // A functor argument prints with descString, the same way as the fact's first argument,
      // instead of toPrologString.
      if (fparam instanceof Functor) // predicate name
        sb.append(((Functor) fparam).descString());
      else
        sb.append(fparam.toPrologString());
      sb.append(')');
    }
    sb.append(')');
    if (terminate)
      sb.append('.');
    return sb;
  }
  
  public Struct genStruct() {
    Struct kbprop = getFact();
    Functor fname = (Functor) kbprop.arg(1);
    Term prop = kbprop.arg(2);

    // For a name of arity 3, the indicator is /(name, 3), that is name/3.
    FunctionTerm indicator = new FunctionTerm(SLASH, fname,
                                              new Num(fname.arity()));
    Term second_param = null;
    if (prop instanceof Constant)
      second_param = prop; // is a constant;
    else {
      FunctionTerm fprop = (FunctionTerm) prop; // is a parameterized fterm
      Term fparam = fprop.arg(1);
      // For a property edb(p) where p has arity 2, the result is edb(/(p, 2)), that is edb(p/2).
      if (fparam instanceof Functor) {
        // replace functor with its /n form, wrap it in a fterm, & add as a param
        Functor param_pred = (Functor) fparam;
        FunctionTerm param_ft = new FunctionTerm(SLASH, param_pred, 
                                                 new Num(param_pred.arity()));
        second_param = new FunctionTerm((Function) fprop.functor(), param_ft);
      }
      else
        second_param = fprop; // non-Functor param
    }    
    Literal head = new Literal(BuiltInPred.KBPROP_PRED, indicator, second_param);
    return new Rule(head);
  }
}

package com.kb.logic.util;

import com.kb.logic.ConstSymbol;
import com.kb.logic.Expression;
import com.kb.logic.Formula;
import com.kb.logic.Function;
import com.kb.logic.FunctionTerm;
import com.kb.logic.Functor;
import com.kb.logic.Literal;
import com.kb.logic.LogicError;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Signature;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Type;
import com.kb.logic.TypedFunction;
import com.kb.logic.TypedFunctor;
import com.kb.logic.Variable;
import com.kb.trans.TransPred;
import com.kb.util.ArrayUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Map;

/** Misc functions related to Logic classes. */
public class MiscLogic {

  /**
   * Passed to get_type, so a tpreds value equal to 1 is never returned as a type.
   */
  private static Integer ONE = new Integer(1);

  /**
   * Args are read 1-based and each must be a Literal.
   */
  public static final Literal[] getLitsOfSign(Struct conj, boolean pos) {
    int len = conj.length();
    LitList lits = new LitList(len);
    for(int i = 1; i <= len; i++) {
      Literal lit = (Literal)conj.argAt(i);
      if (pos ? lit.isPos() : lit.isNeg()) {
        lits.addLiteral(lit);
      }
    }
    return lits.toLitArray();
  }

  public static final Literal[] getLitsOfSign(Literal[] lits, boolean pos) {
    LitList ll = new LitList(lits.length);
    for(int i = 0; i < lits.length; i++) {
      if (pos ? lits[i].isPos() : lits[i].isNeg()) {
        ll.addLiteral(lits[i]);
      }
    }
    return ll.toLitArray();
  }


  /** Take an array of Literals and assign them all to be 'pos'. */
  public static final Literal[] makePos(Literal[] lits) {
    for(int i = 0; i < lits.length; i++) {
      lits[i].makePos();
    }
    return lits;
  }

  /** Return an array of arrays representing all the different conc
   *  choices of the list.
   */
  public static final Literal[][] choseConc(Literal[] list) {
    Literal[][] cnct = new Literal[list.length][list.length];
    for(int i = 0; i < list.length; i++) {
      for(int off = 0; off < list.length; off++) {
        cnct[i][off] = list[(i+off)%list.length];
      }
    }
    return cnct;
  }

  /** Return true if both arrays have the same length and every element
   *  of the first equals some element of the second.
   */
  public static final boolean setEquals(Object[] first, Object[] second) {
    if (first.length != second.length) {
      return false;
    }
    boolean found = true;
    for(int i = 0; found && i < first.length; i++) {
      found = false;
      for(int j = 0; !found && j < second.length; j++) {
        if (first[i].equals(second[j])) {
          found = true;
        }
      }
    }
    return found;
  }

  /** For a Struct collect all of its unique Functor Terms (i.e.
   *  Literals collect all predicate symbols they mention).
   */
  public static final Term[] functorsFrom(Struct[] structs) {
    ArrayList fls = new ArrayList(structs.length);
    for(int i = 0; i < structs.length; i++) {
      Term ft = structs[i].functor();
      if (!fls.contains(ft)) {
        fls.add(ft);
      }
    }
    Term[] res = new Term[fls.size()];
    fls.toArray(res);
    return res;
  }

  /** Return a set of the free Variables in the valued Literal array. */
  public static final Variable[] freeVars(Expression[] litList) {
    VarList vl = new VarList(20);
    freeVars(litList, vl);
    return vl.toVarArray();
  }

  public static final void freeVars(Expression[] exList,
                                    VarList vList) {
    for(int i = 0; i < exList.length; i++) {
      exList[i].freeVars(vList);
    }
  }


  /** Return any number of variables with default names. */
  public static final Variable[] newVars(int num) {
    Variable[] vrs = new Variable[num];
    StringBuffer vnb = (new StringBuffer(6)).append('X');
    for(int i = 0; i < vrs.length; i++) {
      vnb.replace(1, 10, Integer.toString(i));
      vrs[i] = new Variable(vnb.toString());
    }
    return vrs;
  }

  /** Return any number of variables with names prefixed with 'pref'.
   *  If the 'toAvoid' argument is given the variables are checked for
   *  non-existence in that variable list also.
   */
  public static final Variable[] newVars(int num,
                                         String pref,
                                         VarList toAvoid) {
    // A single variable first tries the bare prefix; if that is taken it falls through to numbered
    // names.
    if (num == 1) {
      Variable var = new Variable(pref);
      if (toAvoid == null || !toAvoid.containsCont(var)) {
        return new Variable[]{var};
      }
    }

    // Avoid variables as need be
    Variable[] vrs = new Variable[num];
    int insLoc = pref.length();
    int endOffset = insLoc + 6;
 
    StringBuffer vnb = (new StringBuffer(endOffset)).append(pref);
    // count is shared across the whole result, so names are pref1, pref2, ... and never repeat
    // within it.
    int count = 0;
    for(int i = 0; i < vrs.length; i++) {
      Variable var;
      do {
        vnb.replace(insLoc, endOffset, Integer.toString(++count));
        var = new Variable(vnb.toString());
      } while(toAvoid != null && toAvoid.containsCont(var));
      vrs[i] = var;
    }
    return vrs;
  }

  public static final Variable newVar(String pref,
                                      VarList toAvoid) {
    Variable[] vs = newVars(1, pref, toAvoid);
    return vs[0];
  }


  public static final boolean contains(Term term, Struct[] structs) {
    // An empty array gives ind -1, so the result is false.
    return contains(term, structs, structs.length - 1);
  }

  // inclusive on ind
  public static final boolean contains(Term term, Struct[] structs, int ind) {
    for(int i = 0; i <= ind; i++) {
      if (structs[i].contains(term)) {
        return true;
      }
    }
    return false;
  }

  /** Return true if a the (by cont) term is contained within one of the
   *  argument Structs.
   */
  public static final boolean containsByCont(Term t, Struct[] structs) {
    return containsByCont(t, structs, structs.length - 1);
  }

  // inclusive of 'ind'
  public static final boolean containsByCont(Term t, Struct[] structs,
                                             int ind) {
    int ostg = 0;
    // The value from useContent is handed back to setEqualitySetting in finally, so the previous
    // equality mode returns even if the search throws.
    ostg = Struct.useContent();
    try {
      return contains(t, structs, ind);
    } finally {
      Struct.setEqualitySetting(ostg);
    }
  }

  /** Return true if all of the given variables are contained in the array
   *  of Struct strings, else false.
   */
  public static final boolean containsVars(Variable[] vars, Struct[] structs){
    return containsVars(vars, structs, structs.length - 1);
  }

  /**
   * An empty vars array gives true.
   */
  public static final boolean containsVars(Variable[] vars, Struct[] structs, 
                                           int ind){
    for(int i = 0; i < vars.length; i++) {
      if (!contains(vars[i], structs, ind)) {
        return false;
      }
    }
    return true;
  }

  private static void add_types(ArrayList tlist, Type[] types) {
    if (types == null) {
      return;
    }
    for(int i = 0; i < types.length; i++) {
      if (!tlist.contains(types[i])) {
        tlist.add(types[i]);
      }
    }
  }

  private static Type[] build_tarray(ArrayList tlist) {
    Type[] tarray = new Type[tlist.size()];
    tlist.toArray(tarray);
    return tarray;
  }


  // return null to reject pred as type_dist
  private static Term get_type(Term pred, Struct bigs, Map tpreds,
                               Object rtard) {
    Object diste;
    if ((diste = tpreds.get(pred)) != null && !diste.equals(rtard)) {
      return (Term)diste;
    }
    // otherwise fall back to a Type given as the second argument
    Term typ;
    if ((typ = bigs.arg(2)) instanceof Type) {
      return typ;
    }
    return null;
  }

  private static void collect_types(Term var, Struct bigs, Map tpreds, 
                                       Predicate all, ArrayList tlist) {
    Term pred = bigs.functor();
    int ari = bigs.length();

    // if pred is 'type_dist' and the given var is the functor
    // variable, and the pred is within the given set, it's a match.
    if (tpreds != null && tpreds.containsKey(pred) &&
        var.equals(bigs.arg(1))) {
      Term types = get_type(pred, bigs, tpreds, ONE);
      if (types != null && !tlist.contains(types)) {
        tlist.add(types);
      }
    }
    // For the 'all' predicate, when arg 2 is var and arg 1 applies a TypedFunction, that
    // function's return types apply to var.
    if (all != null && pred.equals(all) &&
        var.equals(bigs.arg(2)) && bigs.arg(1) instanceof FunctionTerm &&
        ((Struct)bigs.arg(1)).functor() instanceof TypedFunction) {
      add_types(tlist, ((TypedFunction)((Struct)bigs.arg(1)).functor()).retTypes()); 
    }

    Object dargj = null;
    // Nested Structs are searched before this level's signature, so the result follows discovery
    // order.
    for(int i = 1; i <= ari; i++) {
      if (((dargj = bigs.argAt(i)) instanceof Struct)) {
        collect_types(var, (Struct)dargj, tpreds, all, tlist);
      }
    }

    if (!(pred instanceof TypedFunctor)) {
      return;
    }
    Signature sig = ((TypedFunctor)pred).getSignature();

    // skip a missing signature or one whose arity doesn't match
    if (sig == null || (!sig.varArity() && sig.arity() != bigs.length())) {
      return;
    }
    boolean varArity = sig.varArity();

    for(int i = 1; i <= ari; i++) {
      if (bigs.argAt(i).equals(var)) {
        // A variable-arity signature gives argTypes(0) for every position.
        add_types(tlist, sig.argTypes(varArity ? 0 : i));
      }
    }
  }

  /** Return a set of all the unique Types of the given var which could be
   *  specified within the given struct AND/OR anything that could be supplied
   *  a type by usage in the 'type_dist' pred form.
   */
  public static final Type[] collectTypes(Term var, Struct bigs, 
                                       Map tpreds, Predicate all) {
    ArrayList tlist = new ArrayList(20);
    collect_types(var, bigs, tpreds, all, tlist);
    Type[] tarray = new Type[tlist.size()];
    tlist.toArray(tarray);
    return tarray;
  }

  /** Return a set of all the unique Types of the given var which could be
   *  specified within the given structs AND/OR anything that could be supplied
   *  a type by usage in the 'type_dist' pred form.
   */
  public static final Type[] collectTypes(Term var, Struct[] bigs,
                                       Map tpreds, Predicate all) {
    ArrayList tlist = new ArrayList(30);
    for(int i = 0; i < bigs.length; i++) {
      collect_types(var, bigs[i], tpreds, all, tlist);
    }
    Type[] tarray = new Type[tlist.size()];
    tlist.toArray(tarray);
    return tarray;
  }

  /** Collect all of the type information for the given Entities and return
   *  it in the same order represented as an array of Type arrays in the
   *  same order.
   */
  public static final Type[][] collectTypes(Term[] vars, Struct[] bigs, 
                                            Map tpreds, Predicate all) {
    Type[][] tarrarr = new Type[vars.length][];
    for(int i = 0; i < vars.length; i++) {
      tarrarr[i] = collectTypes(vars[i], bigs, tpreds, all);
    }
    return tarrarr;
  }

  /** Collect all the Functions (including typed) in this set. */
  public static final Function[] collectFuns(Struct[] ss) {
    ArrayList all = new ArrayList();
    for(int i = 0; i < ss.length; i++) {
      ss[i].collectFuns(all);
    }
    Function[] funs = new Function[all.size()];
    all.toArray(funs);
    return funs;
  }

  /** Collect the functors of all the terms in this array (all levels). */
  public static final Functor[] collectFunctors(Struct[] ss) {
    ArrayList all = new ArrayList();
    for(int i = 0; i < ss.length; i++) {
      ss[i].collectFunctors(all);
    }
    Functor[] functors = new Functor[all.size()];
    all.toArray(functors);
    return functors;
  }

  /** Do a deep clone of an array of terms. */
  public static final Term[] deepClone(Term[] terms) {
    // The copy has the input's runtime component type, so the result can be cast back to the
    // caller's array type. ConstSymbols are shared, Structs deep-cloned, other Terms cloned with
    // clone().
    Term[] deep = (Term[])Array.newInstance(terms.getClass().getComponentType(),
                                            terms.length);
    for(int i = 0; i < terms.length; i++) {
      deep[i] = terms[i] instanceof Struct ? 
        ((Struct)(terms[i])).deepClone() :
        terms[i] instanceof ConstSymbol ? 
        terms[i] :
        (Term)(terms[i].clone());
    }
    return deep;
  }

  /** Rename all variables so that no two expressions contain the same 
   *  variable. Use short var names for renaming, and once renamed to a
   *  semantically non-informative form return the variable name to an
   *  'inform' variable with 'restoreVarNames'.
   */
  public static final int renameVars(Expression[] exarr) {
    int renCount = 0;
    VarList nvset = new VarList(exarr.length * 8);
    VarList tmpset = new VarList(10);
    for(int i = 0; i < exarr.length; i++) {
      tmpset.clear();
      exarr[i].freeVars(tmpset);
      int tmptot = tmpset.size();
      for(int j = 0; j < tmptot; j++) {
        Variable var = tmpset.varAt(j);
        if (nvset.containsCont(var)) {
          // "New Variable"
          var.rename(newVar("NV", nvset).name());
          renCount++;
        }
        nvset.addVar(var);
      }
    }
    return renCount;
  }

  /**
   * Calls restoreName on every free variable, undoing renameVars.
   */
  public static final void restoreVarNames(Expression[] exprs) {
    VarList nvars = new VarList(exprs.length * 8);
    MiscLogic.freeVars(exprs, nvars);
    int nln = nvars.size();
    for(int i = 0; i < nln; i++) {
      nvars.varAt(i).restoreName();
    }
  }

  /** Print out a temporary description is a gen way of the Formula. */
  public static final void printDesc(Formula f) {
    TermList funs = new TermList(30);
    System.out.println(f);
    Term[] mfcs = f.concFunctors();
    Term[] mfas = f.posAnteFunctors();
    Term[] mfcds = f.posAnteFunctors();
    for(int i = 0; i < mfas.length; i++) {
      funs.addTerm(mfas[i]);
    }
    for(int i = 0; i < mfcs.length; i++) {
      funs.addUnique(mfcs[i]);
    }
    for(int i = 0; i < mfcds.length; i++) {
      funs.addUnique(mfcds[i]);
    }

    int scrapLen = funs.size();
    for(int i = 0; i < scrapLen; i++) {
      Term funt = funs.termAt(i);
      String fts = (funt instanceof Functor ?
                    ((Functor)funt).descString() :
                    funt.toString());
      if (funt instanceof TransPred) {
        fts = fts + "; " + ArrayUtils.toString(((TransPred)funt).getTags());
      }
      System.out.println("  " + fts);
    }
  }

  private static final int TOP_PAREN_STATE 	= 	0;
  private static final int IN_PAREN_STATE 	=   10;
  private static final int IN_QUOTE_STATE 	= 	20;
  private static final int IN_TYPE_STATE 	=   30;

  /** Given a TanRep string and a cursor position in that string,
   *  determine if the cursor is within
   *  a "rule"; if so return the disjunct of that rule else return
   *  -1.
   */
  public static final int withinRuleString(String s, int cursPos) {
    int disjunct = 0;
    int max = s.length();
    int state = TOP_PAREN_STATE;
    int imp_enc = -1;
    int curChar;
    int in_parens = 0;

    while(++imp_enc < max) {
      if (imp_enc == cursPos) {
        return disjunct;
      }
      switch(state) {
        case TOP_PAREN_STATE:
          curChar = s.charAt(imp_enc);
          if (curChar == ',') {
            ++disjunct;
          } else if (curChar == '\"') {
            state = IN_QUOTE_STATE;
          } else if (curChar == ':') {
            state = IN_TYPE_STATE;
          } else if (curChar == '(') {
            in_parens = 1;
            state = IN_PAREN_STATE;
          }
          break;
        case IN_PAREN_STATE: 
          curChar = s.charAt(imp_enc);
          if (curChar == '(') {
            ++in_parens;
          } else if (curChar == ')') {
            if (--in_parens == 0) {
              state = TOP_PAREN_STATE;
            }
          }
          break;

        case IN_QUOTE_STATE: 
          curChar = s.charAt(imp_enc);
          if (curChar == '\"') {
            state = TOP_PAREN_STATE;
          }
          break;

        case IN_TYPE_STATE: 
          // The character after ':' is always consumed here, whether or not it is '-'.
          curChar = s.charAt(imp_enc);
          if (curChar == '-') {
            ++disjunct;
          }
          state = TOP_PAREN_STATE;
          break;

        default: throw new Error("unrec state value: " + state);
      }
    }

    return -1;
  }


  /** Return TRUE if the two given expressions are the same expression,
   *  given the used substitution.
   */
  public static final boolean equalsAfterSub(Expression ex1, Expression ex2,
                                             Term[][] subst) {
    return equalsAfterSub(ex1, ex2, subst, null);
  }

  /** Return TRUE if two given expressions are equal after substitution
   *  is performed. Ignore the given arg indices of ex1 in the equality
   *  comparison.
   */
  public static final boolean equalsAfterSub(Expression ex1, Expression ex2,
                                             Term[][] subst, int[] ignoreIndices) {
    int size;
    // A Struct takes the structural path even if it is also a Term.
    if (ex1 instanceof Struct) {
      if (!(ex2 instanceof Struct)) {
        return false;
      }
      Struct stc1 = (Struct)ex1;
      Struct stc2 = (Struct)ex2;
      if ((size = stc1.length()) != stc2.length()) {
        return false;
      }
      if (!equalsAfterSub(stc1.functor(), stc2.functor(), subst)) {
        return false;
      }
      for(int i = 1; i <= size; i++) {
        if ((ignoreIndices != null && 
             ArrayUtils.contains(ignoreIndices, i)) ||
            equalsAfterSub(stc1.argAt(i), stc2.argAt(i), subst)) {
          continue;
        }
        return false;
      }
      return true;
    }
    if (ex1 instanceof Term) {
      Term trem = (Term)ex1;
      Term sub;
      // sub null means no sub
      return ex2.equals((sub = (Term)ArrayUtils.getAssoc(subst, trem)) == null ? 
                        trem : sub);
    }
    throw new LogicError("ex not an expected type of expression: " + ex1);
  }

  // return the max index in the rule of all of the terms in the given array
  public static final int maxInd(Rule rule, Literal[] lits) {
    int maxi = -1;
    for(int i = 0; i < lits.length; i++) {
      int ind = rule.indexOfAnte(lits[i]);
      if (maxi < ind) {
        maxi = ind;
      }
    }
    return maxi;
  }

  /**
   * Absent literals are skipped; rule.length() is returned when none is found.
   */
  public static final int minInd(Rule rule, Literal[] lits) {
    int mint = rule.length();
    for(int i = 0; i < lits.length; i++) {
      int ind = rule.indexOfAnte(lits[i]);
      if (ind == -1) {
        continue;
      }
      if (ind < mint) {
        mint = ind;
      }
    }
    return mint;
  }

}

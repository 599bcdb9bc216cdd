package com.kb.logic.util;

import com.kb.logic.Conj;
import com.kb.logic.ConstSymbol;
import com.kb.logic.Constant;
import com.kb.logic.Disj;
import com.kb.logic.FunctSignature;
import com.kb.logic.Function;
import com.kb.logic.Functor;
import com.kb.logic.PredSignature;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Signature;
import com.kb.logic.TypedFunction;
import com.kb.logic.TypedFunctor;
import com.kb.logic.TypedPredicate;
import com.kb.util.ArrayUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>Stores and returns the Predicates, Function and Constants of
 * a knowledge base.
 *
 */

public class ConstSymbolTable implements Serializable {
  /**
   * Stores and returns all of the predicates of a knowledge base.
   * The table can hold multiple predicates with the same
   * name but different arity.
   */
  private final Hashtable ptable;

  /**
   * Stores and returns all of the functions of a knowledge base.
   * The table can hold multiple functions with the same
   * name but different arity.
   */
  private final Hashtable ftable;

  /**
   * Stores and returns all of the constants of a knowledge base.
   */
  private final Hashtable ctable;

  /**
   * Create a new SymbolTable.
   */
  public ConstSymbolTable() {
    this(500, 500, 500);
  }

  /**
   * Create a new SymbolTable with initial table sizes.
   *
   * @param predTableSize  the initial size of the predicate table.
   * @param functTableSize the initial size of the function table.
   * @param constTableSize the initial size of the constant table.
   */
  public ConstSymbolTable(int predTableSize,
                          int functTableSize,
                          int constTableSize) {
    // Each predicate or function table maps a name to one Functor or, once a second arity is
    // stored under that name, a Functor[]. Every private helper below handles both shapes.
    ptable = new Hashtable(predTableSize);
    ftable = new Hashtable(functTableSize);
    ctable = new Hashtable(constTableSize);
  }

  /**
   * Removes the given symbol from the symbol table and returns
   * the removed symbol or null if symbol was not removed.
   *
   * @param symbol the ConstSymbol to remove.
   */
  public ConstSymbol remove(ConstSymbol symbol) {
    ConstSymbol removed = null;
    if (symbol instanceof Predicate) {
      Predicate pred = (Predicate) symbol;
      removed = removePred(pred.name(), pred.arity());
    }
    else if (symbol instanceof Function) {
      Function func = (Function) symbol;
      removed = removeFunct(func.name(), func.arity());
    }
    else if (symbol instanceof Constant)
      removed = removeConst(symbol.name());
    
    return removed;
  }

  /**
   * Adds the given symbol to the symbol table if the symbol is not
   * already in the table and returns the symbol in the table.
   * A typed predicate or function replaces an untyped one
   * of the same name and arity.
   *
   * @param symbol a constant symbol.
   */
  public ConstSymbol add(ConstSymbol symbol) {
    ConstSymbol retSymbol = null;
    String name = symbol.name();
    // Only functors have an arity. The -1 given to other symbols is never used, because constants
    // are looked up by name alone.
    int arity = (symbol instanceof Functor) ?
      ((Functor)symbol).arity() : -1 ;

    if (symbol instanceof Constant) {
      retSymbol = (ConstSymbol) ctable.get(name);
      if (retSymbol == null)
        ctable.put(name, retSymbol = symbol);
    }
    else if (symbol instanceof Predicate) {
      // This may return an entry of arity -100 for any requested arity. Such an untyped entry is
      // then returned in place of symbol and nothing is added.
      retSymbol = getPred(name, arity);
      if (retSymbol == null)
        put_functor(ptable, name, arity, (Functor)(retSymbol = symbol));

      // A typed symbol wins over an untyped entry of the same name. If the entry is already typed,
      // the existing instance is kept and only its missing signature is filled in.
      if (symbol instanceof TypedPredicate) {
        // Make sure we overwrite the Untyped signature.
        if (retSymbol instanceof TypedPredicate) {
          TypedPredicate tpred = (TypedPredicate) retSymbol;
          TypedPredicate tsymbol = (TypedPredicate) symbol;
          PredSignature psig = tpred.getPredSig();
          PredSignature psymbol = tsymbol.getPredSig();

          // A signature already present is never overwritten. When retSymbol is symbol itself,
          // both sides are the same and nothing changes.
          if ((psig == null) && (psymbol != null))
            tpred.setSignature(psymbol);
        } // end if (retSymbol instanceof TypedPredicate)
        else
          // i.e., retSymbol instanceof Predicate, not TypedPredicate
          replace_functor(ptable, (Functor)(retSymbol = symbol));
      } // if (symbol instanceof TypedPredicate)
    }
    else if (symbol instanceof Function) {
      retSymbol = getFunct(name, arity);
      if (retSymbol == null)
        put_functor(ftable, name, arity, (Functor)(retSymbol = symbol));
      if (symbol instanceof TypedFunction) {
        // Make sure we overwrite the Untyped signature.
        if (retSymbol instanceof TypedFunction) {
          TypedFunction tfunc = (TypedFunction) retSymbol;
          TypedFunction tsymbol = (TypedFunction) symbol;
          FunctSignature fsig = tfunc.getFunctSig();
          FunctSignature fsymbol = tsymbol.getFunctSig();

          if ((fsig == null) && (fsymbol != null))
            tfunc.setSignature(fsymbol);
        } // end if (retSymbol instanceof TypedFunction)
        else
          // i.e., retSymbol instanceof Function, not TypedFunction
          replace_functor(ftable, (Functor)(retSymbol = symbol));
      } // if (symbol instanceof TypedFunction)
    }

    return retSymbol;
  }

  /**
   * Adds a predicate of the given name and arity to the symbol table
   * if the corresponding predicate is not already in the table.
   * Returns the predicate in the table, or the newly added predicate.
   */
  public Predicate addPred(String name, int arity) {
    Predicate retPred = getPred(name, arity);
    if (retPred == null)
      put_functor( ptable, name,
                   arity, retPred = new Predicate(name, arity));
    return retPred;
  }

  /**
   * Adds a function of the given name and arity to the symbol table
   * if the corresponding function is not already in the table.
   * Returns the function in the table, or the newly added function.
   */
  public Function addFunct(String name, int arity) {
    Function retFunc = getFunct(name, arity);
    if (retFunc == null)
      put_functor( ftable, name,
                   arity, retFunc = new Function(name, arity));
    return retFunc;
  }

  /**
   * Adds a TypedPredicate of the given name and arity to the symbol
   * table if the corresponding predicate is not already in the
   * table.  Returns the predicate in the table, or the newly added
   * predicate.
   */
  public TypedPredicate addTPred(String name, int arity) {
    // An untyped Predicate found here is replaced by a fresh TypedPredicate with no signature. A
    // typed entry is returned as it is.
    Predicate retPred = getPred(name, arity);
    if ( (retPred == null) || !(retPred instanceof TypedPredicate))
      replace_functor( ptable,
                   retPred = new TypedPredicate(name, arity));
    return (TypedPredicate) retPred;
  }

  /**
   * Adds a TypedFunction of the given name and arity to the symbol
   * table if the corresponding function is not already in the
   * table.  Returns the function in the table, or the newly added
   * function.
   */
  public TypedFunction addTFunct(String name, int arity) {
    Function retFunc = getFunct(name, arity);
    if ( (retFunc == null) || !(retFunc instanceof TypedFunction))
      replace_functor( ftable,
                   retFunc = new TypedFunction(name, arity));
    return (TypedFunction) retFunc;
  }

  /**
   * Adds a constant of the given name to the symbol table
   * if the corresponding constant is not already in the table.
   * Returns the constant in the table, or the newly added constant.
   */
  public Constant addConst(String name) {
    Constant retConst = getConst(name);
    if (retConst == null)
      ctable.put(name, retConst = new Constant(name));
    return retConst;
  }

  /**
   * Returns the Predicate with the given name and arity
   * found in the symbol table.
   */
  public Predicate getPred(String name, int arity) {
    // An entry of arity -100 answers for any arity. Among several arities, the first exact match
    // wins, otherwise the last -100 entry.
    return (Predicate) get_functor(ptable, name, arity);
  }

  /**
   * Returns a Predicate with the given name in the symbol table.
   * If more than one Predicate of the given name is found with
   * different arity, then one of them will be returned.
   */
  public Predicate getPred(String name) {
    // This gives the single stored entry, or element 0 of the array, which is the earliest added
    // one still present.
    return (Predicate) get_functor(ptable, name);
  }

  /**
   * Returns the Function with the given name and arity
   * found in the symbol table.
   */
  public Function getFunct(String name, int arity) {
    return (Function) get_functor(ftable, name, arity);
  }

  /**
   * Returns a Function with the given name in the symbol table.
   * If more than one Function of the given name is found with
   * different arity, then one of them will be returned.
   */
  public Function getFunct(String name) {
    return (Function) get_functor(ftable, name);
  }

  /**
   * Returns the Constant with the given name in the symbol
   * table. Returns null if no corresponding constant was found.
   */
  public Constant getConst(String name) {
    return (Constant) ctable.get(name);
  }

  /**
   * @return array with all Symbols, if any, with given name.
   */
  public ConstSymbol[] getAll(String name) {
    // Each kind gives at most one symbol, so the result has 0 to 3 elements in the order
    // predicate, function, constant. Only one predicate appears even if several arities share the
    // name.
    Predicate pred = getPred(name);
    Function func = getFunct(name);
    Constant cons = getConst(name);

    int i = 0;
    if (pred != null) { i++; }
    if (func != null) { i++; }
    if (cons != null) { i++; }

    ConstSymbol[] syms = new ConstSymbol[i];
    i = 0;
    if (pred != null) { syms[i++] = pred; }
    if (func != null) { syms[i++] = func; }
    if (cons != null) { syms[i++] = cons; }

    return syms;
  }

  /**
   * @return first Symbol found, of any type, with given name.
   */
  public ConstSymbol getSymbol(String name) {
    Predicate pred = null;
    Function func = null;
    Constant cons = null;
    // Precedence is predicate, then function, then constant. A constant sharing a predicate's name
    // is never returned here.
    if ((pred = getPred(name)) != null)
      return pred;
    if ((func = getFunct(name)) != null)
      return func;
    if ((cons = getConst(name)) != null)
      return cons;

    return null;
  }

  /**
   * @return number of constants in this symbol table.
   */
  public int cSize() {
    return ctable.size();
  }

  /**
   * @return number of predicates in this symbol table.
   * Note that several predicates of the same name but different
   * arity are all counted independently.
   */
  public int pSize() {
    // Every arity counts separately. For example, p/1, p/2 and q/0 give 3.
    return fht_size(ptable);
  }

  /**
   * @return number of functions in this symbol table.
   * Note that several functions of the same name but different
   * arity are all counted independently.
   */
  public int fSize() {
    return fht_size(ftable);
  }

  /**
   * @return number of function names in this symbol table.
   * Note that several functions or predicates of the same name but different
   * arity are counted once.
   */
  public int funcSize() {
    // This counts table keys. A name used by both a predicate and a function counts twice.
    return ptable.size() + ftable.size();
  }

  /**
   * @return true if this symbol table has a constant by the given name.
   */
  public boolean containsConst(String name) {
    return ctable.containsKey(name);
  }

  /**
   * @return true if this symbol table has a predicate by the given
   *         name and arity.
   */
  public boolean containsPred(String name, int arity) {
    return getPred(name, arity) != null;
  }

  /**
   * @return true if this symbol table has a function by the given
   *         name and arity.
   */
  public boolean containsFunct(String name, int arity) {
    return getFunct(name, arity) != null;
  }

  /**
   * @return true if this symbol table has a symbol by the given
   *         name.
   */
  public boolean containsSymbol(String name) {
    // This matches by name only, for any arity.
    return ptable.containsKey(name) ||
      ftable.containsKey(name) || ctable.containsKey(name) ;
  }

  /**
   * Removes a Constant by the given name, and returns the removed constant
   * if one existed by that name, or null if none existed.
   */
  public Constant removeConst(String name) {
    Constant cons = (Constant) ctable.get(name);
    if (cons != null) { ctable.remove(name); }
    return cons;
  }

  /**
   * Removes the predicate by the given name and arity or
   * returns null.
   */
  public Predicate removePred(String name, int arity) {
    // Unlike getPred, this needs an exact arity, so an arity -100 entry is only removed when -100
    // is passed.
    return (Predicate)remove_functor(ptable, name, arity);
  }

  /**
   * Removes the function with the given name and arity or
   * returns null.
   */
  public Function removeFunct(String name, int arity) {
    return (Function) remove_functor(ftable, name, arity);
  }

  /**
   * Removes the old constant symbol, if present, and adds the new one.
   *
   * @param oldCS the constant symbol to be replaced.
   * @param newCS the new constant symbol to replace it with.
   */
  public void replaceCS(ConstSymbol oldCS, ConstSymbol newCS) {
    // The old symbol is removed first because add returns any existing entry of the same name and
    // arity instead of storing the new one.
    remove(oldCS);
    add(newCS);
  }

  /**
   * Replace the given Predicate if it exists. Otherwise just add it.
   */
  public Predicate replacePred(Predicate pred) {
    // Returns the displaced predicate of the same name and arity, or null if it was only added.
    return (Predicate) replace_functor(ptable, pred);
  }

  /**
   * Replace the given Function if it exists. Otherwise just add it.
   */
  public Function replaceFunct(Function func) {
    return (Function) replace_functor(ftable, func);
  }

  /**
   * Replace the given Constant.
   */
  public Constant replaceConst(Constant cnst) {
    // Returns the constant previously stored under this name, or null.
    return (Constant) ctable.put(cnst.name(), cnst);
  }

  /**
   * Clears all symbols from this symbol table.
   */
  public void clear() {
    if (ptable != null) { ptable.clear(); }
    if (ftable != null) { ftable.clear(); }
    if (ctable != null) { ctable.clear(); }
  }

  /**
   * @return an enumeration of the predicates.
   */
  public Enumeration predicates() {
    // FHTEnum flattens the Functor[] buckets, so callers see single functors.
    return new FHTEnum(ptable.elements());
  }

  /**
   * @return an enumeration of the functions.
   */
  public Enumeration functions() {
    return new FHTEnum(ftable.elements());
  }

  /**
   * @return an enumeration of the functors (predicates and functions).
   */
  public CSTFuncEnum functors() {
    return new CSTFuncEnum(this);
  }

  /**
   * @return an enumeration of the constants.
   */
  public Enumeration constants() {
    // Constants are stored directly, so no flattening is needed.
    return ctable.elements();
  }

  /**
   * @return an enumeration of all elements from this CST.
   */
  public CSTEnum elements() {
    return new CSTEnum(this);
  }

  /**
   * Loads the given file into the symbol table as Predicate
   * descriptions, or as Function descriptions if isPred is false.
   */
  public void loadDescToTable(File pred_file, boolean isPred)
    throws FileNotFoundException {
    // A file that does not exist fails here with FileNotFoundException. Each description replaces
    // any entry of the same name and arity, so a later line in the file wins over an earlier one.
    FunctDescReader reader = new FunctDescReader
      (new BufferedReader(new FileReader(pred_file)));

    if (isPred) {
      Predicate pred = null;
      while ( (pred = reader.readPredicateDesc()) != null)
        replacePred(pred);
    }
    else {
      Function func = null;
      while ( (func = reader.readFunctionDesc()) != null)
        replaceFunct(func);
    }

    return;
  }

  /**
   * Return a string representation of the CST.
   */
  public String toString() {
    StringBuffer sbuf =
      new StringBuffer((ctable.size()+ptable.size()+ftable.size())*25);
    sbuf.append("Constants:\n");
    sbuf.append(ctable.toString());
    sbuf.append("\n\nPredicates:\n");
    sbuf.append(ptable.toString());
    sbuf.append("\n\nFunctions:\n");
    sbuf.append(ftable.toString());

    return sbuf.toString();
  }

  /**
   * Make sure that OR_CON, RULE_FUNCT, AND_CON and FALSE_PRED are in table.
   */
  public void addPreDefined() {
    // Replace is used rather than add so these exact instances take the place of any same-named
    // symbols already present.
    replaceConst(Disj.OR_CON);
    replaceConst(Rule.RULE_FUNCT);
    replaceConst(Conj.AND_CON);
    replacePred(Predicate.FALSE_PRED);
  }

  /**
   * Update the signature of all predicates and functions stored
   * in this Table.
   */
  public void updateSignatures() {
    // Only TypedFunctor entries with a non-null signature are visited. Each such signature is
    // given this table.
    Enumeration ptypes = ptable.elements();
    while (ptypes.hasMoreElements()) {
      Object pelement = ptypes.nextElement();

      if (!(pelement instanceof TypedFunctor)) { continue; }

      Signature psig = ((TypedFunctor)pelement).getSignature();
      if (psig != null)
        psig.updateSymbols(this);
    } // end while (ptypes.hasMoreElements())

    Enumeration ftypes = ftable.elements();
    while (ftypes.hasMoreElements()) {
      Object felement = ftypes.nextElement();

      if (!(felement instanceof TypedFunctor)) { continue; }

      Signature fsig = ((TypedFunctor)felement).getSignature();
      if (fsig != null)
        fsig.updateSymbols(this);
    } // end while (ftypes.hasMoreElements())  
  }

  // ****** Private Methods ******

  private int fht_size(Hashtable table) {
    int size = 0;
    Enumeration elements = table.elements();
    while (elements.hasMoreElements()) {
      Object in_table = elements.nextElement();
      // An array bucket adds its length and a single entry adds 1.
      if (in_table instanceof Functor[])
        size += ((Functor[])in_table).length;
      else
        size++;
    }

    return size;
  }

  /**
   * Returns the Functor with the given name and arity
   * found in the symbol table.
   */
  private Functor get_functor(Hashtable table, String name, int arity) {
    // A name with no entry, or a single entry of another arity that is not -100, gives null.
    Object functors = table.get(name);
    if (functors == null) { return null; }

    if (functors instanceof Functor) {
      Functor func = (Functor) functors;
      int func_arity = func.arity();
      // -100 is Untyped Predicate or Function,
      // which should be subsumed by anything.
      if ((func_arity == arity) || (func_arity == -100)) { return func; }
    } // if (functors instanceof Functor)
    else if (functors instanceof Functor[]) {
      return appropriate_arity((Functor[])functors, arity);
    } // end else if (functors instanceof Functor[])

    return null;
  }

  /**
   * Returns the first Function with the given name
   * found in the symbol table.
   */
  private Functor get_functor(Hashtable table, String name) {
    Object functors = table.get(name);
    if (functors == null) { return null; }

    if (functors instanceof Functor)
      return (Functor)functors;
    else if (functors instanceof Functor[])
      return ((Functor[])functors)[0];

    return null;
  }

  /**
   * Adds to the hashtable the given Functor by the given name.
   */
  private void put_functor(Hashtable table, String name,
                           int arity, Functor func) {
    // There is no duplicate check, so callers look the arity up first. A single entry becomes a
    // two-element array, and a longer array is copied one element larger.
    Object functors = table.get(name);
    if (functors == null)
      table.put(name, func);
    else if (functors instanceof Functor) {
      Functor func2 = (Functor) functors;
      Functor[] longer = new Functor[2];
      longer[0] = func2;
      longer[1] = func;
      table.put(name, longer);
    }
    else {
      Functor[] longer = (Functor[]) functors;
      Functor[] new_funcs = new Functor[longer.length+1];
      System.arraycopy(longer, 0, new_funcs, 0, longer.length);
      new_funcs[longer.length] = func;
      table.put(name, new_funcs);
    }
  }

  /**
   * Removes and returns the Functor by the given name and arity.
   */
  private Functor remove_functor(Hashtable table, String name, int arity) {
    Object functors = table.get(name);
    if (functors == null) { return null; }

    if (functors instanceof Functor) {
      Functor func = (Functor) functors;
      // A single entry is removed only on an exact arity match. Otherwise null is returned and the
      // table is untouched.
      if (func.arity() == arity) {
        table.remove(name);
        return func;
      }
    }
    else { // assume (functors instanceof Functor[])
      Functor[] list = (Functor[])functors;
      for (int i = 0; i < list.length; i++) {
        if (list[i].arity() == arity) {
          // The remaining entries are stored back under the name. An empty remainder drops the
          // name entirely.
          Functor[] rest = (Functor[]) ArrayUtils.remove(list, i);
          if (rest.length == 0)
            table.remove(name);
          else
            table.put(name, rest);
          return list[i];
        } // end if (list[i].arity() == arity)
      } // end for (int i = 0; i < list.length; i++)
    }

    return null;
  }

  /**
   * Replaces the Functor in the hashtable.
   */
  private Functor replace_functor(Hashtable table, Functor func) {
    // Returns the displaced functor of the same arity, or null when func was added instead.
    String name = func.name();
    int arity = func.arity();

    Object functors = table.get(name);
    if (functors == null) {
      table.put(name, func);
      return null;
    }
    else if (functors instanceof Functor) {
      Functor func2 = (Functor) functors;
      if (func2.arity() == arity) {
        table.put(name, func);
        return func2;
      }
      else {
        Functor[] longer = new Functor[2];
        longer[0] = func2;
        longer[1] = func;
        table.put(name, longer);
        return null;
      }
    }
    else { // if (functors instanceof Functor[])
      Functor func2;
      Functor[] longer = (Functor[]) functors;
      for (int i = 0; i < longer.length; i++)
        if (longer[i].arity() == arity) {
          func2 = longer[i];
          // The array is the one held in the table, so writing into it updates the table without a
          // put.
          longer[i] = func;
          return func2;
        }
      Functor[] new_funcs = new Functor[longer.length+1];
      System.arraycopy(longer, 0, new_funcs, 0, longer.length);
      new_funcs[longer.length] = func;
      table.put(name, new_funcs);
      return null;
    }
  }

  /**
   * Returns from the given functors the first one with the given
   * arity, or else the last one of arity -100, or null.
   *
   * @param funcs list of functors to choose from
   * @param intArity the arity of the functor to return
   * @return functor from list with the given arity, or an untyped one.
   */
  protected Functor appropriate_arity(Functor[] funcs, int intArity) {
    // Example: for arities [2, -100, 3, -100], a request for 3 returns the third element. A
    // request for 5 returns the fourth element, the last -100. A request for 2 returns the first.
    Functor lastSeen = null;
    int currArity ;
    for (int i = 0; i < funcs.length; i++) {
      currArity = funcs[i].arity();
      // We return the first Functor of the given arity,
      // but return the last seen Untyped Functor, if
      // we never find a Functor of the given arity.
      if (currArity == intArity)
        return funcs[i];
      else if (currArity == -100) {
        lastSeen = funcs[i];
      }
    }

    return lastSeen;
  } // end appropriate_arity(Functor[], int)

} // end class ConstSymbolTable

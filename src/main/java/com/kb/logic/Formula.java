package com.kb.logic;

import com.kb.logic.util.Canonicallize;
import com.kb.logic.util.LitList;
import com.kb.logic.util.MetaCallUtils;
import com.kb.logic.util.MiscLogic;
import com.kb.logic.util.TermList;
import com.kb.util.ArrayUtils;

/**
 *  Abstract class to define the interface for logical formulas of all kinds.
 *  The defining characteristic of a Formula is that it is a list of 
 *  literals taken to be in disjunction if it has antecedents.
 */
public abstract class Formula extends Struct {
  /**
   * Shared by every Formula, not per instance; setPPrint changes it for all of them.
   */
  protected static boolean pprint = false;

  /** construct a Formula with a functor and a list of arguments */
  public Formula(Term functor, LitList args) {
    super(functor, args);
  }

  /** construct a Formula with a functor and a list of arguments */
  public Formula(Term functor, Literal[] args) {
    // The array is wrapped in a LitList; the no-functor-args constructor below passes an empty
    // array, giving a Formula with no literals.
    this(functor, new LitList(args));
  }

  /** construct a Formula with a functor and a list of arguments */
  public Formula(Term functor) {
    this(functor, new Literal[0]);
  }

  /** list the conclusions of this Formula. */
  public abstract Literal[] conclusions();

  /** list the positive antecedents of this Formula. */
  public abstract Literal[] posAntes();

  /** list the negative antecedents of this Formula. */
  public abstract Literal[] negAntes();

  /** add a Literal to the antecedents. */
  public abstract void addAnte(Literal litral);
  /** add a Literal to the antecedents. */
  public abstract void insertAnteAt(Literal litral, int i);
  /** add a Literal to the conclusions. */
  public abstract void insertConcAt(Literal litral, int i);

  /** add a Literal to the conclusions. */
  public abstract void addConc(Literal litral);

  /** remove a Literal from the antecedents. */
  public abstract Literal removeAnte(Literal Literal);

  /** remove a Literal from the antecedents. */
  public abstract Literal removeAnteAt(int pos);

  /** remove a Literal from the conclusions. */
  public abstract Literal removeConc(Literal Literal);

  /** remove a Literal from the conclusions. */
  public abstract Literal removeConcAt(int pos);

  /** find the position of an antecedent inside this Formula. */
  public abstract int indexOfAnte(Literal lit);

  /** find the position of a conclusion inside this Formula. */
  public abstract int indexOfConc(Literal lit);

  /** get the antecedent Literal at the given position */
  public abstract Literal anteAt(int pos);

  /** get the conclusion Literal at the given position */
  public abstract Literal concAt(int pos);

  /** replace the antecedent at position i with lit. */
  public synchronized void replaceAnteAt(Literal lit, int i) {
    // Removes and then inserts at the same position, so the other literals keep their positions.
    // Synchronized so other synchronized calls on this Formula do not run between the two steps.
    removeAnteAt(i);
    insertAnteAt(lit, i);
  }

  /** replace the conclusion at position i with lit. */
  public synchronized void replaceConcAt(Literal lit, int i) {
    // Same remove-then-insert order as replaceAnteAt, applied to the conclusions.
    removeConcAt(i);
    insertConcAt(lit, i);
  }

  /** 
   *  returns true iff one of the antecedents has a functor pred. 
   */
  public boolean anteFunctor(Term pred) {
    // Antecedent positions are 1-based, so the loop runs from 1 to anteSize() inclusive.
    // anteSize() builds a new array on each call, which is why it is read once into _l.
    for (int _i = 1, _l = anteSize(); _i <= _l; _i++)
      if (anteAt(_i).functor().equals(pred))
        return true;
    return false;
  }


  /** 
   *  returns true iff one of the positive antecedents has a functor pred. 
   */
  public boolean posAnteFunctor(Term pred) {
    Literal clause = null;
    for (int _i = 1, _l = anteSize(); _i <= _l; _i++) {
      clause = anteAt(_i);
      if (clause.isPos())
        if (clause.functor().equals(pred))
          return true;
    }
    return false;
  }

  /** 
   *  returns true iff one of the negative antecedents has a functor pred. 
   */
  public boolean negAnteFunctor(Term pred) {
    Literal clause = null;
    for (int _i = 1, _l = anteSize(); _i <= _l; _i++) {
      clause = anteAt(_i);
      if (clause.isNeg())
        if (clause.functor().equals(pred))
          return true;
    }
    return false;
  }
  /** 
   *  returns true iff one of the conclusions has a functor pred. 
   */
  public boolean concFunctor(Term pred) {
    for (int _i = 1, _l = concSize(); _i <= _l; _i++)
      if (concAt(_i).functor().equals(pred))
        return true;
    return false;
  }

  /** 
   *  returns an array of the unique functors of concAt().
   */
  public Term[] concFunctors() {
    return concFunctors(null);
  }

  /** 
   *  returns an array of the unique functors of concAt().
   */
  public Term[] concFunctors(MetaCallUtils alias) {
    LitList lits = null;
    Literal lit = null;
    Literal[] clist = null;
    int len = concSize();
    // Twice the conclusion count leaves room for functors reached through meta-calls. addUnique
    // keeps each functor once, so the result can be shorter than len.
    TermList functs = new TermList(len * 2);
    for (int i = 1; i <= len; i++) {
      // The meta-call literal's own functor is always added, before the functors of the literals
      // it calls.
      functs.addUnique((lit = concAt(i)).functor());
      if (alias != null)
        if (alias.isMetaCall(lit)) {
          clist = alias.getCalls(lit);
          for (int j = 0; j < clist.length; j++)
            functs.addUnique(clist[j].functor());
        }
    }
    return functs.toTermArray();
  }

  /** 
   *  returns an array of the unique functors of posAntes().
   */
  public Term[] posAnteFunctors() {
    return posAnteFunctors(null);
  }
  /** 
   *  returns an array of the unique functors of posAntes().
   */
  public Term[] posAnteFunctors(MetaCallUtils alias) {
    LitList lits = null;
    Literal lit = null;
    Literal[] clist = null;
    int len = anteSize();
    TermList functs = new TermList(len * 2);
    for (int i = 1; i <= len; i++) {
      // Only non-negated antecedents are kept here; negAnteFunctors applies the opposite test.
      if (!(lit = anteAt(i)).isNeg()) {
        functs.addUnique(lit.functor());
        if (alias != null)
          if (alias.isMetaCall(lit)) {
            clist = alias.getCalls(lit);
            for (int j = 0; j < clist.length; j++)
              functs.addUnique(clist[j].functor());
          }
      }
    }
    return functs.toTermArray();
  }
  /** 
   *  returns an array of the unique functors of negAntes().
   */
  public Term[] negAnteFunctors() {
    return negAnteFunctors(null);
  }
  /** 
   *  returns an array of the unique functors of negAntes().
   */
  public Term[] negAnteFunctors(MetaCallUtils alias) {
    LitList lits = null;
    Literal lit = null;
    Literal[] clist = null;
    int len = anteSize();
    TermList functs = new TermList(len * 2);
    for (int i = 1; i <= len; i++) {
      if (!(lit = anteAt(i)).isPos()) {
        functs.addUnique(lit.functor());
        if (alias != null)
          if (alias.isMetaCall(lit)) {
            clist = alias.getCalls(lit);
            for (int j = 0; j < clist.length; j++)
              functs.addUnique(clist[j].functor());
          }
      }
    }
    return functs.toTermArray();
  }

  /** 
   *  returns an array of the antecedent literals, followed in each case
   *  by the literals called by those that are meta-calls.
   *  The array returned contains the original alias literals.
   */
  public Literal[] getAnteCalls(MetaCallUtils alias) {
    Literal lit = null;
    Literal[] clist = null;
    int len = anteSize();
    LitList calls = new LitList(len * 2);
    for (int i = 1; i <= len; i++) {
      // The meta-call literal is kept, and the literals it calls follow it directly. For
      // antecedents [m, q] where m calls a and b, the result is [m, a, b, q].
      calls.addLiteral(lit = anteAt(i));
      if (alias != null)
        if (alias.isMetaCall(lit)) {
          clist = alias.getCalls(lit);
          for (int j = 0; j < clist.length; j++)
            calls.addLiteral(clist[j]);
        }
    }
    return calls.toLitArray();
  }

  /** 
   *  returns an array of the conclusion literals, followed in each case
   *  by the literals called by those that are meta-calls.
   *  The array returned contains the original alias literals.
   */
  public Literal[] getConcCalls(MetaCallUtils alias) {
    Literal lit = null;
    Literal[] clist = null;
    int len = concSize();
    LitList calls = new LitList(len * 2);
    for (int i = 1; i <= len; i++) {
      calls.addLiteral(lit = concAt(i));
      if (alias != null)
        if (alias.isMetaCall(lit)) {
          clist = alias.getCalls(lit);
          for (int j = 0; j < clist.length; j++)
            calls.addLiteral(clist[j]);
        }
    }
    return calls.toLitArray();
  }

  /** 
   *  tries to remove a given literal from the formula, first from the
   *  antecedents and then from the conclusions.
   */
  public Literal removeLiteral(Literal lit) {
    // Antecedents are tried first. The conclusions are searched only when removeAnte returns null,
    // so a literal present in both places is removed only from the antecedents.
    Literal retval = removeAnte(lit);
    return retval != null ? retval : removeConc(lit);
  }

  /** return the number of Literals in the Formula. */
  public int size() {
    return length();
  }
  /** return an array of the <b>antecedents</b> of this Formula. */
  public Literal[] antecedents() {
    // Positive antecedents come before negative ones in the returned array.
    return (Literal[])ArrayUtils.add(posAntes(), negAntes());
  }
  /** return an array listing all of the Literals of this Formula. */
  public Literal[] literals() {
    Term[] args = args();
    // Copies into a new array, so changing the result does not touch the arguments. The copy
    // relies on every argument being a Literal, which insertArgAt and replaceArgAt enforce.
    Literal[] retval = new Literal[args.length];
    System.arraycopy(
      args, 
      0, 
      retval, 
      0, 
      args.length);
    return retval;
  }

  /** 
   *  set the pretty printing option for the class, returning the
   *  previous setting.
   */
  public static boolean setPPrint(boolean pretty) {
    boolean tmp = pprint;
    pprint = pretty;
    return tmp;
  }
  /** 
   *  return true when pretty printing is set on, false otherwise.
   */
  public static boolean getPPrint() { return pprint; }
  /** canonize the logic expressions appearing as arguments in this Formula.
   */
  public void canonicallize() {
    // Invalidation comes before the arguments are processed. The canonical list is rebuilt from
    // the processed array, and the flag is set only once the list is complete.
    invalidate();
    Term[] termargs = args();
    Canonicallize.canonExprs(termargs, 0);
    _canon_args_ = new TermList(termargs.length);
    for (int _i = 0; _i < termargs.length; _i ++)
      _canon_args_.addTerm(termargs[ _i ]);
    _is_canon_ = true;
  }
  /** return the number of antecedents in this clause.  */
  public int anteSize() {
    // Costs a new array on every call; callers in loops should read it once.
    return antecedents().length;
  }

  public int posAnteSize() {
    return posAntes().length;
  }

  public int negAnteSize() {
    return negAntes().length;
  }
  /** return the number of conclusions in this clause.  */
  public int concSize() {
    return conclusions().length;
  }

  /** 
   *  return a clausal normal form translation of the Formula.
   */
  public CNF cnfFromFormula() {
    // Negative antecedents move into the conclusions as deep clones, so the CNF does not share
    // them with this Formula; positive antecedents are passed uncloned. Example: posAntes [a],
    // negAntes [not b], conclusions [c] gives antecedents [a] and conclusions [c, not b].
    Literal[] ant = posAntes();
    Literal[] conc = (Literal[])ArrayUtils.add(conclusions(), MiscLogic.deepClone(negAntes()));
    return new CNF(ant, conc);
  }

  /** return true if this Cnf has one conclusion and no antecedents. */
  public boolean isFact() {
    // A fact has exactly one conclusion and no antecedents.
    return concSize() == 1 && anteSize() == 0;
  }

  /** return true if this Cnf has one conclusion and no antecedents.
   *  and the fact is ground.
   */
  public boolean isGroundFact() {
    return concSize() == 1 && anteSize() == 0 && isGround();
  }

  /** return the only conclusion when it is a fact. */
  public Literal getFact() {
    // Meaningful only when isFact() holds; conclusion positions are 1-based.
    return concAt(1);
  }

  /** replace the only conclusion when it is a fact. */
  public void replaceFact(Literal fact) {
    replaceConcAt(fact, 1);
  }

  /** return true if this is a directive. */
  public boolean isDirective() {
    // A directive has no conclusions and at least one antecedent.
    return concSize() == 0 && anteSize() > 0;
  }

  public void insertArgAt(Term lit, int i) {
    // Keeps every argument a Literal, which literals() and the cast in hasFunctor depend on.
    // Anything else raises an unchecked LogicError.
    if (!(lit instanceof Literal))
      throw new LogicError("attempted to add non-Literal: "+lit);
    super.insertArgAt(lit,i);
  }
  
  public void replaceArgAt(Term lit, int i) {
    if (!(lit instanceof Literal))
      throw new LogicError("attempted to add non-Literal: "+lit);
    super.replaceArgAt(lit,i);
  }
  
  public boolean hasFunctor(Predicate pred) {
    // Checks all arguments, antecedents and conclusions alike.
    for (int _i = 1, _l = length(); _i <= _l; _i++)
      if (((Literal)argAt(_i)).functor().equals(pred))
        return true;
    return false;
  }
  
  /** 
   *  return the position of the first antecedent containing var, or -1;
   *  the equality setting is restored afterwards.
   */
  public int firstPosFor(Term var) {
	  // The setting returned by useContent() is handed back to setEqualitySetting in finally. It
	  // is therefore restored on an early return or an exception. The position returned is
	  // 1-based.
	  int _use_content = Struct.useContent();
	  try {
		  for (int _i = 1, _l = anteSize(); _i <= _l; _i++)
		      if (anteAt(_i).contains(var))
		        return _i;
	  } finally {
		  Struct.setEqualitySetting(_use_content);
	  }
	  return -1;
  }

  public String toString() {
    // toString always appends the terminating period.
    return toPrologSB(new StringBuffer(), "", true).toString();
  }
  public String toString(String indent_string) {
    return toPrologSB(new StringBuffer(), indent_string, true).toString();
  }
  public String toPrologString() {
    return toPrologSB(new StringBuffer(), "", true).toString();
  }
  public String toPrologString(boolean terminate) {
    return toPrologSB(new StringBuffer(), "", terminate).toString();
  }
  public StringBuffer toPrologSB(StringBuffer sb, boolean terminate) {
    return toPrologSB(sb, "", terminate);
  }
  public StringBuffer toPrologSB(
    StringBuffer sb, 
    String indent_string, 
    boolean terminate) 
  {
    // After the Formula is written, a period is appended only when terminate is true.
    super.toPrologSB(sb, true); // literalize top level functor
    return terminate ? sb.append('.') : sb;
  }

}

package com.kb.logic;

import com.kb.logic.util.Canonicallize;
import com.kb.logic.util.MiscLogic;
import com.kb.logic.util.TermList;
import com.kb.logic.util.VarList;
import com.kb.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A structured term: a functor applied to a list of arguments.
 * Argument positions start at 1.
 *
 * Equality follows the setting shared with Variable (see
 * setEqualitySetting): strict (same object), content (equal functor
 * and arguments) or canonical (as content, but on the canonical
 * arguments when the Struct has been canonicallized).
 */
public abstract class Struct implements Term {

  private Term the_functor;
  private TermList the_args;

  /** the arguments in canonical order, set by canonicallize(). */
  protected TermList _canon_args_;
  protected boolean _is_canon_ = false;

  public Struct(Term functor, Term[] args) {
    this(functor, new TermList(args));
  }

  /** the given list becomes the argument list of this Struct. */
  public Struct(Term functor, TermList args) {
    the_functor = functor;
    the_args = args;
  }

  //================= equality settings ==============================
  public static int setEqualitySetting(int setting) {
    return Variable.setEqualitySetting(setting);
  }
  public static int useContent() { return Variable.useContent(); }
  public static int useCanonical() { return Variable.useCanonical(); }
  public static int useStrict() { return Variable.useStrict(); }

  //================= structure ======================================
  public Term functor() { return the_functor; }
  public void setFunctor(Term functor) { the_functor = functor; }

  /** the innermost functor, when the functor is itself a Struct. */
  public Term baseFunctor() {
    return (the_functor instanceof Struct) ?
      ((Struct)the_functor).baseFunctor() : the_functor;
  }

  public int length() { return the_args.size(); }

  /** @return the argument at position i (from 1), or null if out of range. */
  public Term argAt(int i) {
    if (i < 1 || i > the_args.size()) return null;
    return the_args.termAt(i - 1);
  }
  public Term arg(int i) { return argAt(i); }
  public Term firstArg() { return argAt(1); }

  /** @return a new array of the arguments. */
  public Term[] args() { return the_args.toTermArray(); }

  public void addArg(Term t) { the_args.addTerm(t); }
  public void insertArgAt(Term t, int i) { the_args.insertTermAt(t, i - 1); }
  public void replaceArgAt(Term t, int i) { the_args.set(i - 1, t); }

  /** @return the argument removed, or null if i is out of range. */
  public Term removeArgAt(int i) {
    if (i < 1 || i > the_args.size()) return null;
    return (Term)the_args.remove(i - 1);
  }

  /** removes the first argument equal to t. */
  public Term removeArg(Term t) {
    int i = indexOf(t);
    return i == -1 ? null : removeArgAt(i + 1);
  }

  /** @return the index (from 0) of t among the arguments, or -1. */
  public int indexOf(Term t) { return the_args.indexOf(t); }
  public int indexOf(Term t, int from) { return the_args.indexOf(t, from); }

  /** @return the position (from 1) of t, searching from index 'from' (from 0), or -1. */
  public int indexOfArg(Term t, int from) {
    int i = indexOf(t, from);
    return i == -1 ? -1 : i + 1;
  }

  public void ensureCapacity(int n) { the_args.ensureCapacity(n); }

  public boolean allVars() {
    for (int i = 0, len = length(); i < len; i++)
      if (!(the_args.get(i) instanceof Variable)) return false;
    return true;
  }

  //================= interface com.kb.logic.Expression ==============
  public boolean isGround() {
    if (!the_functor.isGround()) return false;
    for (int i = 0, len = length(); i < len; i++)
      if (!the_args.termAt(i).isGround()) return false;
    return true;
  }

  public Variable[] freeVars() {
    VarList vl = new VarList();
    freeVars(vl);
    return vl.toVarArray();
  }

  /** adds the variables not yet in vl, in order of occurrence. */
  public void freeVars(VarList vl) {
    the_functor.freeVars(vl);
    for (int i = 0, len = length(); i < len; i++)
      the_args.termAt(i).freeVars(vl);
  }

  public boolean unify(Expression e, Subst theta) {
    if (e instanceof Variable) return e.unify(this, theta);
    if (!(e instanceof Struct)) return false;
    Struct s = (Struct)e;
    int len = length();
    if (len != s.length() || !the_functor.unify(s.functor(), theta))
      return false;
    for (int i = 1; i <= len; i++)
      if (!argAt(i).unify(s.argAt(i), theta)) return false;
    return true;
  }

  public boolean subsumes(Expression e) {
    if (!(e instanceof Struct)) return false;
    Struct s = (Struct)e;
    int len = length();
    if (len != s.length() || !the_functor.subsumes(s.functor())) return false;
    for (int i = 1; i <= len; i++)
      if (!argAt(i).subsumes(s.argAt(i))) return false;
    return true;
  }

  public boolean isVariant(Expression e) {
    if (!(e instanceof Struct)) return false;
    Struct s = (Struct)e;
    int len = length();
    if (len != s.length() || !the_functor.isVariant(s.functor())) return false;
    for (int i = 1; i <= len; i++)
      if (!argAt(i).isVariant(s.argAt(i))) return false;
    return true;
  }

  /** drops the canonical form and the canonical names of the variables. */
  public void invalidate() {
    _is_canon_ = false;
    _canon_args_ = null;
    the_functor.invalidate();
    for (int i = 0, len = length(); i < len; i++)
      the_args.termAt(i).invalidate();
  }

  /** a shallow copy with its own argument list. */
  public Object clone() {
    try {
      Struct s = (Struct)super.clone();
      s.the_args = (TermList)the_args.clone();
      if (_canon_args_ != null) s._canon_args_ = (TermList)_canon_args_.clone();
      return s;
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
      return null;
    }
  }

  /** replaces the symbol 'out' by 'with' everywhere.
   *  @return the number of replacements. */
  public int replaceCS(ConstSymbol out, ConstSymbol with) {
    int n = 0;
    if (the_functor.equals(out)) {
      the_functor = with;
      n++;
    } else {
      n += the_functor.replaceCS(out, with);
    }
    for (int i = 0, len = length(); i < len; i++) {
      Term t = the_args.termAt(i);
      if (t.equals(out)) {
        the_args.set(i, with);
        n++;
      } else {
        n += t.replaceCS(out, with);
      }
    }
    return n;
  }

  /** equality by content, whatever the equality setting. */
  public boolean contentEquals(Object o) {
    int old = useContent();
    try {
      return equals(o);
    } finally {
      setEqualitySetting(old);
    }
  }

  /** Variables and ConstSymbols precede Structs; Structs are ordered by
   *  functor, then length, then arguments. */
  public int compareTo(Object o) {
    if (!(o instanceof Struct)) return 1;
    Struct s = (Struct)o;
    int c = the_functor.compareTo(s.functor());
    if (c != 0) return c;
    int len = length();
    if (len != s.length()) return len < s.length() ? -1 : 1;
    for (int i = 1; i <= len; i++)
      if ((c = argAt(i).compareTo(s.argAt(i))) != 0) return c;
    return 0;
  }

  public boolean equals(Object o) {
    if (o == this) return true;
    int setting = Variable.getEqualitySetting();
    if (setting == Variable.STRICT || !(o instanceof Struct)) return false;
    Struct s = (Struct)o;
    if ((this instanceof Literal) != (s instanceof Literal)) return false;
    if ((this instanceof Literal) && ((Literal)this).isNeg() != ((Literal)s).isNeg())
      return false;
    if (!the_functor.equals(s.functor())) return false;
    if (setting == Variable.CANONICAL)
      return canon_list().equals(s.canon_list());
    return the_args.equals(s.the_args);
  }

  public int hashCode() {
    int setting = Variable.getEqualitySetting();
    if (setting == Variable.STRICT) return System.identityHashCode(this);
    TermList l = (setting == Variable.CANONICAL) ? canon_list() : the_args;
    return the_functor.hashCode() * 31 + l.hashCode();
  }

  private TermList canon_list() {
    return _is_canon_ ? _canon_args_ : the_args;
  }

  //================= printing =======================================
  public String toString() {
    return toPrologString();
  }

  public String toPrologString() {
    return toPrologSB(new StringBuffer(), true).toString();
  }

  /** Appends this Struct in Prolog syntax. Unless literalize is set,
   *  a Struct of two arguments is written infix: arg1 functor arg2. */
  public StringBuffer toPrologSB(StringBuffer sb, boolean literalize) {
    int len = length();
    if (!literalize && len == 2) {
      sb.append(argAt(1).toPrologString()).append(' ');
      sb.append((the_functor instanceof ConstSymbol) ?
                ((ConstSymbol)the_functor).name() : the_functor.toPrologString());
      return sb.append(' ').append(argAt(2).toPrologString());
    }
    sb.append(the_functor.toPrologString());
    if (len == 0) return sb;
    sb.append('(');
    for (int i = 1; i <= len; i++) {
      if (i > 1) sb.append(',');
      sb.append(argAt(i).toPrologString());
    }
    return sb.append(')');
  }

  //================= whole term operations ==========================
  /** a copy of the whole structure; symbols and Variables are shared. */
  public Term deepClone() {
    Struct s = (Struct)clone();
    if (the_functor instanceof Struct)
      s.the_functor = ((Struct)the_functor).deepClone();
    for (int i = 0, len = length(); i < len; i++) {
      Term t = s.the_args.termAt(i);
      if (t instanceof Struct) s.the_args.set(i, ((Struct)t).deepClone());
    }
    return s;
  }

  /** replaces each distinct Variable by one fresh clone. */
  public void cloneVars() {
    clone_vars(new Hashtable());
  }

  private void clone_vars(Hashtable done) {
    the_functor = clone_var(the_functor, done);
    for (int i = 0, len = length(); i < len; i++)
      the_args.set(i, clone_var(the_args.termAt(i), done));
  }

  private static Term clone_var(Term t, Hashtable done) {
    if (t instanceof Struct) {
      ((Struct)t).clone_vars(done);
      return t;
    }
    if (!(t instanceof Variable)) return t;
    Term c = (Term)done.get(t);
    if (c == null) done.put(t, c = (Term)t.clone());
    return c;
  }

  public Struct standardizeVars() {
    return standardizeVars(new VarList());
  }

  /** Makes all occurrences of a variable name share one Variable object:
   *  the one in 'seen', where new names are added. */
  public Struct standardizeVars(VarList seen) {
    the_functor = std_var(the_functor, seen);
    for (int i = 0, len = length(); i < len; i++)
      the_args.set(i, std_var(the_args.termAt(i), seen));
    return this;
  }

  private static Term std_var(Term t, VarList seen) {
    if (t instanceof Struct) return ((Struct)t).standardizeVars(seen);
    if (!(t instanceof Variable)) return t;
    for (int i = 0, len = seen.size(); i < len; i++)
      if (seen.varAt(i).contentEquals(t)) return seen.varAt(i);
    seen.addVar((Variable)t);
    return t;
  }

  /** gives each anonymous variable its own new name. */
  public void instAnonVars() {
    inst_anon_vars(new VarList(freeVars()));
  }

  private void inst_anon_vars(VarList used) {
    for (int i = 0, len = length(); i < len; i++) {
      Term t = the_args.termAt(i);
      if (t instanceof AnonVar) {
        Variable v = MiscLogic.newVar("_A", used);
        used.addVar(v);
        the_args.set(i, v);
      } else if (t instanceof Struct) {
        ((Struct)t).inst_anon_vars(used);
      }
    }
  }

  public Variable newVar() {
    return newVar("X");
  }

  /** @return a Variable whose name does not occur in this Struct. */
  public Variable newVar(String prefix) {
    VarList vl = new VarList();
    freeVars(vl);
    return MiscLogic.newVar(prefix, vl);
  }

  /** replaces each variable by its final substitution, if any. */
  public void applySubst(Subst theta) {
    try {
      the_functor = subst_var(the_functor, theta);
      for (int i = 0, len = length(); i < len; i++)
        the_args.set(i, subst_var(the_args.termAt(i), theta));
    } catch (RecursiveSubstException e) {
      throw new LogicError(e.getMessage());
    }
  }

  private static Term subst_var(Term t, Subst theta) throws RecursiveSubstException {
    if (t instanceof Struct) {
      ((Struct)t).applySubst(theta);
      return t;
    }
    if (!(t instanceof Variable)) return t;
    Term s = theta.finalSubstFor((Variable)t);
    return s == null ? t : s;
  }

  /** replaces, at any depth, each occurrence of from[i] by to[i]. */
  public void replaceExprs(Expression[] from, Expression[] to) {
    int i = ArrayUtils.indexOf(from, the_functor);
    if (i != -1) the_functor = (Term)to[i];
    else if (the_functor instanceof Struct) ((Struct)the_functor).replaceExprs(from, to);
    for (int j = 0, len = length(); j < len; j++) {
      Term t = the_args.termAt(j);
      if ((i = ArrayUtils.indexOf(from, t)) != -1) the_args.set(j, to[i]);
      else if (t instanceof Struct) ((Struct)t).replaceExprs(from, to);
    }
  }

  /** replaces the functor 'out' by 'with' at any depth.
   *  @return the number of replacements. */
  public int replaceFunctors(Term out, Term with) {
    int n = 0;
    if (the_functor.equals(out)) {
      the_functor = with;
      n++;
    }
    for (int i = 0, len = length(); i < len; i++) {
      Term t = the_args.termAt(i);
      if (t instanceof Struct) n += ((Struct)t).replaceFunctors(out, with);
    }
    return n;
  }

  /** @return the symbols occurring in this Struct, each once. */
  public ConstSymbol[] constSymbols() {
    ArrayList l = new ArrayList();
    const_symbols(l);
    return (ConstSymbol[])l.toArray(new ConstSymbol[l.size()]);
  }

  private void const_symbols(ArrayList l) {
    add_cs(the_functor, l);
    for (int i = 0, len = length(); i < len; i++)
      add_cs(the_args.termAt(i), l);
  }

  private static void add_cs(Term t, ArrayList l) {
    if (t instanceof Struct) ((Struct)t).const_symbols(l);
    else if (t instanceof ConstSymbol && !l.contains(t)) l.add(t);
  }

  /** adds the Functions used at any level, each once. */
  public void collectFuns(ArrayList l) {
    if (the_functor instanceof Function && !l.contains(the_functor)) l.add(the_functor);
    collect(l, true);
  }

  /** adds the Functors (predicates and functions) used at any level, each once. */
  public void collectFunctors(ArrayList l) {
    if (the_functor instanceof Functor && !l.contains(the_functor)) l.add(the_functor);
    collect(l, false);
  }

  private void collect(ArrayList l, boolean funs) {
    for (int i = 0, len = length(); i < len; i++) {
      Term t = the_args.termAt(i);
      if (!(t instanceof Struct)) continue;
      if (funs) ((Struct)t).collectFuns(l);
      else ((Struct)t).collectFunctors(l);
    }
  }

  /** @return true if t is an argument at any depth. */
  public boolean contains(Term t) {
    return contains(t, false);
  }

  /** @param functors if true, functors are searched as well. */
  public boolean contains(Term t, boolean functors) {
    if (functors && the_functor.equals(t)) return true;
    for (int i = 0, len = length(); i < len; i++) {
      Term a = the_args.termAt(i);
      if (a.equals(t)) return true;
      if ((a instanceof Struct) && ((Struct)a).contains(t, functors)) return true;
    }
    return false;
  }

  public boolean containsByCont(Term t) {
    int old = useContent();
    try {
      return contains(t);
    } finally {
      setEqualitySetting(old);
    }
  }

  /** @return true if s is a variant of this Struct: both are canonicallized
   *  and compared under canonical equality. */
  public boolean canonicallyEquals(Struct s) {
    canon(this);
    canon(s);
    int old = useCanonical();
    try {
      return equals(s);
    } finally {
      setEqualitySetting(old);
    }
  }

  private static void canon(Struct s) {
    if (s instanceof Formula) {
      ((Formula)s).canonicallize();
    } else {
      s.invalidate();
      Canonicallize.varUsage(s, 0);
    }
  }

}

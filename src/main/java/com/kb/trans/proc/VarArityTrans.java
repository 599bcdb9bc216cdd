package com.kb.trans.proc;

import com.kb.logic.ArrayTerm;
import com.kb.logic.Formula;
import com.kb.logic.Function;
import com.kb.logic.Functor;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Type;
import com.kb.logic.TypedFunctor;
import com.kb.logic.util.ConstSymbolTable;
import com.kb.trans.NoMappingException;
import com.kb.trans.NonPredFunctException;
import com.kb.trans.TransException;
import com.kb.trans.TransFunc;
import com.kb.trans.TransFunctor;
import com.kb.trans.TransPred;
import com.kb.trans.TransType;
import com.kb.trans.TransType_AType;
import com.kb.trans.util.TransHt;
import com.kb.trans.util.TransMap;
import com.kb.trans.util.VarArityTranslet;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Rewrites var-arity structs so that all of their args are packed into one ArrayTerm under the
 * mapped one-argument functor.
 */
public class VarArityTrans extends TransProc {
  private final ArrayList the_tlets = new ArrayList(5);
  private final TransMap the_map;
  private Formula the_form;
  private Formula new_form;

  public static final String VAR_ARITY_TAG = "var arity";

  public VarArityTrans(TransMap the_map) {
    this.the_map = the_map;
  }

  /* if a functor is of var-arity, and translets don't handle it, and
   there's no mapping, then there's no way that we can handle it. */
  protected final void trans() throws NoMappingException,
                                      NonPredFunctException,
                                      TransException {
    // When nothing is var-arity, new_form stays null, so getNewFormula() returns null.
    if (!usesVarArity(the_form)) {
      return;
    }

    // Without cloning, the input formula itself is edited.
    if (cloningInput()) {
      new_form = (Formula)the_form.deepClone();
    } else {
      new_form = the_form;
    }

    replace_va_lits();
  }

  private void replace_va_lits() throws NoMappingException,
                                        NonPredFunctException,
                                        TransException {
    Literal[] ant = new_form.literals();

    /* every literal must have a predicate functor. */
    for (int i = 0; i < ant.length; ++i) {
      if (!(ant[i].functor() instanceof Predicate)) {
        throw new NonPredFunctException("literal has a non-pred functor.",
                                        ant[i]);
      }
    }

    Literal tmp_lit = null;

    /* replace all var-arity literals. */
    for (int i = 0; i < ant.length; ++i) {
      if (isVarArityFunctor(ant[i].functor())) {
	tmp_lit = (Literal)rep_va(ant[i]);
        // Both the array and the formula are updated (positions are 1-based), because the pass
        // below walks ant.
        ant[i] = tmp_lit;
        new_form.replaceArgAt(tmp_lit, i+1);
      }
    }

    /* now deal w/ inner structs. */
    for (int i = 0; i < ant.length; ++i) {
      rep_all_va(ant[i]);
    }
  }

  /* replace every var-arity struct among the args (except ArrayTerms),
     recursing into args that are structs. */
  private void rep_all_va(Struct f) throws NoMappingException, TransException {
    Term[] arg = f.args();

    for (int i = 0; i < arg.length; ++i) {
      if (arg[i] instanceof Struct) {
        Struct s = (Struct)arg[i];

        // ArrayTerms are never rewritten, but the recursion still enters them. A replaced struct
        // is walked after replacement, so structs nested inside its new array are handled too.
        if (isVarArityFunctor(s.functor()) && !(s instanceof ArrayTerm)) {
	  s = rep_va(s);
	  f.replaceArgAt(s, i+1);
        }

        /* recurse. */
        rep_all_va(s);
      }
    }
  }

  /* if there's no mapping for the functor, try the translets; if they
     can't handle it either, throw an exception. otherwise the args are
     packed into a single ArrayTerm and the changed input is returned. */
  private Struct rep_va(Struct f) throws NoMappingException, TransException {
    Struct r = null;
    Term fun = f.functor();
    Term nu = null;

    // A mapping takes precedence; translets are tried only when the map has no entry.
    if ((nu = (Term)the_map.get(fun)) == null) {
      if ((r = use_translets(f)) != null) {
	return r;
      }
      throw new NoMappingException("no TransFunctor mapping and translets " +
				   "unable to handle.", f);
    }
    
    /* transform struct: a/n becomes a(...). */
    Term[] args = f.args();
    ArrayTerm arr = new ArrayTerm(args);
    f.setFunctor(nu);
    f.replaceArgAt(arr, 1);

    /* remove rest of args, if any. */
    for (int i = f.length(); i >= 2; --i) {
      f.removeArgAt(i);
    }

    return f;
  }

  private Struct use_translets(Struct f) throws TransException {
    int sz = the_tlets.size();
    Struct s = null;

    /* use explicitly added translets only. */
    for (int i = 0; i < sz; ++i) {
      if ((s = ((VarArityTranslet)the_tlets.get(i)).trans(f)) != null) {
        return s;
      }
    }

    return null;
  }

  public static final boolean usesVarArity(Struct s) {
    if (isVarArityFunctor(s.functor())) {
      return true;
    }

    Term[] args = s.args();
    for (int i = 0; i < args.length; ++i) {
      if (args[i] instanceof Struct) {
	if (usesVarArity((Struct)args[i])) {
	  return true;
	}
      } else {
        // A non-struct arg counts when it is itself a var-arity functor.
        if (isVarArityFunctor(args[i])) {
	  return true;
	}
      }
    }
    return false;
  }

  /* an arity of -100 marks a var-arity functor. */
  public static final boolean isVarArityFunctor(Term t) {
    return (t instanceof Functor)
           && (((Functor)t).arity() == -100);
  }

  protected final void initialize() {
    super.initialize();
    new_form = null;
  }

  public final void addTranslet(VarArityTranslet vat) {
    the_tlets.add(vat);
  }

  public final VarArityTranslet removeTranslet(VarArityTranslet vat) {
    if (the_tlets.remove(vat)) {
      return vat;
    }
    return null;
  }

  public final void clearTranslets() {
    the_tlets.clear();
  }

  public final void setInput(Formula f) {
    the_form = f;
  }

  public final Formula getInput() {
    return the_form;
  }

  public final Formula getNewFormula() {
    return new_form;
  }

  public final TransMap getMapping() {
    return the_map;
  }

  /* build a mapping from each var-arity functor in the table to a
     one-argument translated functor taking an array of the arg type. */
  public static final TransMap makeMapping(ConstSymbolTable reg) {
    TransHt ht = new TransHt(reg.funcSize());
    TransFunctor var = null;
    Functor f = null;

    for (Enumeration enum_symtab = reg.functors();
         enum_symtab.hasMoreElements();) {
      f = (Functor)enum_symtab.nextElement();

      /* skip functors that aren't var-arity. */
      if (f.arity() != -100) { continue; }

      if (f instanceof TransFunctor) {
	var = ((TransFunctor)f).cloneAndExpand(1);
      } else if (f instanceof Predicate) {
	var = new TransPred((Predicate)f, 1);
      } else if (f instanceof Function) {
        var = new TransFunc((Function)f, 1);
      }

      /* element type of the array: first arg type, or ANY. */
      Type t = null;
      if (f instanceof TypedFunctor) {
        t = ((TypedFunctor)f).argType(1);
      }
      // Covers untyped functors and a null first arg type.
      if (t == null) { t = TransType.ANY; }

      var.setTag(VAR_ARITY_TAG, 1);
      var.setType(new TransType_AType(t), 1);

      ht.put(f, var);
    }

    return ht;
  }
}

/*
 * Rewrites list function terms, whose functor is in the_fs, and the configured empty-list term
 * into ArrayTerms. trans does nothing unless such a term occurs, works on a deep clone when
 * cloningInput() is true and otherwise in place, then rewrites bottom-up. A leading sequence
 * variable replaces the whole list with a plain variable, and a list-predicate antecedent is added
 * when the_lp is set. A trailing one yields a concatenation ArrayTerm.
 */
package com.kb.trans.proc;

import com.kb.logic.ArrayTerm;
import com.kb.logic.Expression;
import com.kb.logic.Formula;
import com.kb.logic.Function;
import com.kb.logic.FunctionTerm;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.SequenceVar;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.util.ArrayUtils;

/** Replaces list function terms and the empty-list term with array
  * term list representations.
  */

public class ListTrans extends TransProc {

  /**
   * One shared instance stands for every empty list produced.
   */
  public static final ArrayTerm EMPTY = new ArrayTerm();

  private final Term the_empty;
  private final Predicate the_lp;
  private final Function[] the_fs;
  private final boolean merge;
  private Formula the_form;
  private Formula new_form;

  public ListTrans(Function[] list_functs, boolean merge, Term the_empty_list, Predicate lp){
    the_fs = list_functs;
    this.merge = merge;
    the_empty = the_empty_list;
    the_lp = lp;
  }

  protected final void trans() {
    if (the_form == null || !usesListFTerm(the_form)) return;
    if (cloningInput()) new_form = (Formula) the_form.deepClone();
    else new_form = the_form;
    rep_lfterms(new_form);
  }

  /**
   * Nested structs are rewritten before this one's arguments, so lists inside lists are already
   * ArrayTerms; replaceArgAt positions are 1-based, hence i+1.
   */
  private void rep_lfterms(Struct st) {
    Term f = st.functor();
    if (f instanceof Struct) rep_lfterms((Struct) f);
    Term[] args = st.args();
    for (int i = 0; i < args.length; i++)
      if (args[i] instanceof Struct) rep_lfterms((Struct) args[i]);
    for (int i = 0; i < args.length; i++) {
      if (the_empty != null && the_empty.equals(args[i]))
        st.replaceArgAt(EMPTY, i+1);
      else if (isListFTerm(args[i]))
        replace_list(st, ((Struct) args[i]).args(), i+1);
    }
  }

  private void replace_list(Struct st, Term[] arg, int index) {
    // The cases are tried in order; with merge, a one-element list whose element is an ArrayTerm
    // becomes that ArrayTerm instead of being nested.
    if (arg.length == 0) st.replaceArgAt(EMPTY, index);
    else if (merge && arg.length == 1 && arg[0] instanceof ArrayTerm)
      st.replaceArgAt(arg[0], index);
    else if (arg[0] instanceof SequenceVar) {
      String vn = make_vname(((SequenceVar) arg[0]).name());
      Variable new_v = new Variable(vn);
      st.replaceArgAt(new_v, index);
      if (the_lp != null) {
        Literal lp = new Literal(the_lp, new_v);
        // The antecedent goes on new_form, the formula being rewritten, not on st.
        new_form.addAnte(lp);
      }
    } else if (arg[arg.length - 1] instanceof SequenceVar) {
      String vn = make_vname(((SequenceVar) arg[arg.length - 1]).name());
      arg[arg.length - 1] = new Variable(vn);
      ArrayTerm at = new ArrayTerm(arg);
      at.setConcatenation(true);
      st.replaceArgAt(at, index);
    } else st.replaceArgAt(new ArrayTerm(arg), index);
  }

  private String make_vname(String vn) {
    String res = null;
    if (vn.charAt(0) == '@') res = vn.substring(1);
    else res = vn;
    if (!Character.isUpperCase(res.charAt(0))) res = "_" + res;
    return res;
  }

  protected final void initialize() {
    super.initialize();
    new_form = null;
  }

  public final void setInput(Formula the_form) { this.the_form = the_form; }
  public final Formula getInput() { return the_form; }
  public final Formula getResult() { return new_form; }
  public Function[] getListFunctions() { return the_fs; }

  public final boolean usesListFTerm(Struct st) {
    if (isListFTerm(st)) return true;
    Term f = st.functor();
    if (f instanceof Struct && usesListFTerm((Struct) f)) return true;
    Term[] args = st.args();
    for (int i = 0; i < args.length; i++)
      if (args[i] instanceof Struct && usesListFTerm((Struct) args[i]))
        return true;
    return false;
  }

  public final boolean isListFTerm(Expression exp) {
    if (exp instanceof FunctionTerm &&
        ArrayUtils.contains(the_fs, ((FunctionTerm) exp).functor()))
      return true;
    if (the_empty != null && the_empty.equals(exp)) return true;
    return false;
  }

}

/*
 * Replaces each connective term (conjunction or disjunction) in a formula's conclusions and
 * antecedents by a head literal, and builds the rules that define those heads. trans() first
 * collects the distinct connective terms into connvec, rejecting any with a variable argument or a
 * nested connective. It then makes one head literal per collected term over that term's free
 * variables, swaps the terms for the heads in the formula, and derives the rules. connvec is
 * shared state, emptied in initialize(). setInput must be called before trans(), and the getters
 * hold results only afterwards.
 */
package com.kb.trans.proc;

import com.kb.logic.Conj;
import com.kb.logic.ConnTerm;
import com.kb.logic.Disj;
import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.logic.util.StructList;
import com.kb.trans.ConjRule;
import com.kb.trans.DisjRule;
import com.kb.trans.TransError;
import com.kb.trans.TransPred;
import com.kb.trans.TransRule;
import com.kb.trans.VarArgException;
import com.kb.trans.util.TransPredGenerator;

/** Class for extracting connectives from a formula */
public class ConnTrans extends TransProc {
  private final TransPredGenerator the_tpg;
  private Formula the_form;
  private TransRule[] new_rules;
  private Formula new_form;

  /* a vector of different connterms in the order as
     they will be replaced
   */
  private final StructList connvec = new StructList(50);

  public ConnTrans(TransPredGenerator the_tpg) {
    this.the_tpg = the_tpg;
  }

  protected final void initialize() {
    super.initialize();
    new_rules = null;
    new_form = null;
    connvec.clear();
  }

  /**
   * Returning early leaves new_form and new_rules at the null set by initialize(), so callers see
   * null when the formula has no connective.
   */
  protected final void trans()
      throws VarArgException, NestedConnException {
    if (!containsConn(the_form)) {
      return;
    }
    // With cloning on, the deep clone and cloned variables let replaceExprs change a copy;
    // otherwise the caller's formula is rewritten in place.
    if (cloningInput()) {
      new_form = (Formula) the_form.deepClone();
      new_form.cloneVars();
    } else {
      new_form = the_form;
    }
    int conc_size = new_form.concSize();
    for (int i = 1; i <= conc_size; i++) {
      collect_conns(new_form.concAt(i), connvec);
    }
    int ante_size = new_form.anteSize();
    for (int i = 1; i <= ante_size; i++) {
      collect_conns(new_form.anteAt(i), connvec);
    }
    // have now all different connterms for the entire formula
    // generate all tp heads
    Literal[] all_lits = generate_heads();
    // connvec and all_lits are parallel: the term at index i is replaced by all_lits[i], and
    // generate_conn_rules relies on the same pairing.
    new_form.replaceExprs(connvec.toStructArray(), all_lits);

    generate_conn_rules(all_lits);
  }

  private void generate_conn_rules(Literal[] all_lits) {
    // determine the size of the new rules
    ConnTerm act_ct = null;
    int csz = connvec.size();
    int r_len = 0;
    // The first pass only sizes the array, e.g. one Conj plus a Disj of 3 members gives r_len = 1
    // + 3 = 4.
    for (int i = 0; i < csz; i++) {
      act_ct = (ConnTerm) connvec.get(i);
      if (act_ct instanceof Conj) {
        r_len++;
      } else if (act_ct instanceof Disj) {
        r_len += act_ct.length();
      } else {
        // Any ConnTerm other than Conj or Disj aborts with TransError.
        throw new TransError("unrecognized kind of ConnTerm: " + act_ct);
      }
    }
    // now generate the rules
    int r_pos = 0;
    new_rules = new TransRule[r_len];
    for (int i = 0; i < csz; i++) {
      act_ct = (ConnTerm) connvec.get(i);
      if (act_ct instanceof Disj) {
        int act_len = act_ct.length();
        for (int j = 1; j <= act_len; j++) {
          // A disjunction yields one DisjRule per disjunct, all sharing the head all_lits[i].
          new_rules[r_pos++] = new DisjRule(all_lits[i], act_ct.litAt(j));
        }
      } else {
        new_rules[r_pos++] = new ConjRule(all_lits[i], act_ct.literals());
      }
    }
  }

  private Literal[] generate_heads() {
    Literal[] lits = new Literal[connvec.size()];
    for (int i = 0; i < lits.length; i++) {
      ConnTerm act_ct = (ConnTerm) connvec.get(i);
      // The head's arity equals the number of free variables, and those variables become its
      // arguments.
      Variable[] free_vars = act_ct.freeVars();
      TransPred tp = the_tpg.genTP(free_vars.length, act_ct);
      lits[i] = new Literal(tp, free_vars);
    }
    return lits;
  }

// watch out on side effects here
  private void collect_conns(Struct act_obj, StructList cur_conns)
      throws VarArgException, NestedConnException {
    // A ConnTerm is not searched further; check_for_nested rejects any connective inside it.
    if (act_obj instanceof ConnTerm) {
      ConnTerm act_ct = (ConnTerm) act_obj;
      // check if there's any vars in act_ct
      check_for_var_arg(act_ct);
      // check for nested conn terms
      check_for_nested(act_ct);
      // add the act if it's a new one
      cur_conns.addUniqueCont(act_ct);
    } // if acts arg's contains a connterm then call recursively
    else {
      Term act_arg = null;
      int o_len = act_obj.length();
      for (int i = 1; i <= o_len; i++) {
        if ((act_arg = act_obj.argAt(i)) instanceof Struct) {
          collect_conns((Struct) act_arg, cur_conns);
        }
      }
    }
  }

  private void check_for_var_arg(ConnTerm act_ct)
      throws VarArgException {
    int arr_len = act_ct.length();
    for (int j = 1; j <= arr_len; j++) {
      // Arguments are 1-based; the first variable argument found is reported with its position.
      if (act_ct.argAt(j) instanceof Variable) {
        throw new VarArgException("arg " + j + " is a variable", act_ct);
      }
    }
  }

  private void check_for_nested(ConnTerm act_ct)
      throws NestedConnException {
    Term act_arg = null;
    int arr_len = act_ct.length();
    for (int j = 1; j <= arr_len; j++) {
      if ((act_arg =
           act_ct.argAt(j)) instanceof Struct && containsConn((Struct) act_arg)) {
        // a nestedConnTerm is detected:
        throw new NestedConnException("arg " + j + " contains a "
                                      + " nested conn term", act_ct);
      }
    }
  }

  public final boolean containsConn(Struct act_se) {
    if (act_se instanceof ConnTerm) {
      return true;
    }
    Term act_arg;
    int o_len = act_se.length();
    for (int j = 1; j <= o_len; j++) {
      // Depth-first: only Struct arguments are searched, and the first connective found ends the
      // search.
      if ((act_arg = act_se.argAt(j)) instanceof Struct && containsConn((Struct) act_arg)) {
        return true;
      }
    }
    return false;
  } // end of containsConn(...)

  /**
   * Null until trans() has processed a formula containing a connective.
   */
  public final Formula getNewFormula() {
    return new_form;
  }

  public final TransRule[] getNewRules() {
    return new_rules;
  }

  public Formula getInput() {
    return the_form;
  }

  public final void setInput(Formula the_form) {
    this.the_form = the_form;
  }

  public final TransPredGenerator getTPG() {
    return the_tpg;
  }
}

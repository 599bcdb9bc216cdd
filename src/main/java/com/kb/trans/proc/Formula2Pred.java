package com.kb.trans.proc;

import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.util.MiscLogic;
import com.kb.logic.util.RuleList;
import com.kb.trans.NoMappingException;
import com.kb.trans.NotAFactException;
import com.kb.trans.util.TransMap;

/** Creates facts from a fact that has a formula argument: one fact for
  * each distinct conclusion functor of that formula, with the functor in
  * place of the formula argument.
  *
  *   P1(... conc_i[P2,P3,P4] ...)-> P1(... P2 ...)
  *                               -> P1(... P3 ...)
  *                               -> P1(... P4 ...)
  */
public class Formula2Pred extends TransProc {

  private Formula the_fact;
  private Rule[] new_facts;
  private final TransMap the_pmap;
  private final RuleList the_rvec;

  public Formula2Pred(TransMap the_pmap) {
    this.the_rvec = new RuleList(10);
    this.the_pmap = the_pmap;
  }

  // no filters applied
  protected final void trans() throws NotAFactException, NoMappingException {
    if (!the_fact.isFact()) throw new NotAFactException("not a fact", the_fact);
    Struct f = the_fact.getFact();
    Term[] args = f.args();
    int k = -1;
    // Only the first argument that is a Formula is expanded; later formula arguments are copied
    // unchanged.
    do { k++; } while (k < args.length && !(args[k] instanceof Formula));
    // With no formula argument the result stays null, as set by initialize.
    if (k == args.length) return;
    Term[] alts = ((Formula) args[k]).concFunctors();
    Term new_fun;
    Literal pf;
    Term[] af;
    // The functor is mapped once, before the loop; with a map that lacks it this throws and no
    // facts are built.
    new_fun = get_mapped_funct(f.functor());
    outer:
    for (int i = 0; i < alts.length; i++) {
      // Duplicates are found by reference (==); equal but distinct term objects each produce a
      // fact, e.g. [P2,P3,P2] with both P2s one object gives two facts.
      for (int j = 0; j < i; j++) if (alts[i] == alts[j]) continue outer;
      af = build_args(args, alts[i], k);
      pf = new Literal(new_fun, af);
      the_rvec.addRule(new Rule(pf));
    }
    new_facts = the_rvec.toRuleArray();
  }

  private Term get_mapped_funct(Term pred) throws NoMappingException {
    if (the_pmap == null) return pred;
    Predicate new_pred = (Predicate) the_pmap.get(pred);
    if (new_pred == null) throw new NoMappingException("no mapping for pred", pred);
    return new_pred;
  }

  private Term[] build_args(Term[] args, Term new_arg, int k) {
    // taking care to not alter original arg array
    Term[] new_args = MiscLogic.deepClone(args);
    new_args[k] = new_arg;
    return new_args;
  }

  protected final void initialize() {
    super.initialize();
    new_facts = null;
    // The rule list is reused across runs, so it must be emptied before each one.
    the_rvec.clear();
  }

  public final void setInputFact(Formula the_fact) {
    this.the_fact = the_fact;
  }

  public Formula getInputFact() {
    return the_fact;
  }

  public final Rule[] getNewFacts() {
    return new_facts;
  }

}

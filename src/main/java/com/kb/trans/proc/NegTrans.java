package com.kb.trans.proc;

import com.kb.logic.Literal;
import com.kb.logic.Rule;
import com.kb.logic.Variable;
import com.kb.logic.util.MiscLogic;
import com.kb.logic.util.VarList;
import com.kb.trans.FlounderingException;
import com.kb.trans.NegPred;
import com.kb.trans.NegRule;
import com.kb.trans.TransError;
import com.kb.trans.TransRule;
import com.kb.trans.util.NegPredGenerator;

/** Moves the negated literals of a rule body into negation rules of a
  * generated predicate.  Example,
  *
  * R1:	P( x,y ) :- Q( x, y ) & ~R( x, y )
  *
  * becomes,
  *
  * R1:	P( x,y ) :- Q( x, y ) & ~aR( x, y )
  * R2:	aR( x,y ) :- R( x, y )
  *
  * A free variable of the negated literals that does not also occur
  * positively in the rule causes a <code>FlounderingException</code>.
  */
public class NegTrans extends TransProc {

  private Rule the_rule;
  private TransRule new_rule;
  private NegRule[] neg_rules;
  private final NegPredGenerator the_npg;
  /**
   * Reused across runs and emptied in initialize.
   */
  private final VarList pos_fvars = new VarList(50);

  public NegTrans(NegPredGenerator the_npg) {
    this.the_npg = the_npg;
  }

  protected final void initialize() {
    super.initialize();
    neg_rules = null;
    new_rule = null;
    pos_fvars.clear();
  }

  protected final void trans() throws FlounderingException {
    // A rule with no negated antecedents leaves the new rule null.
    if (!has_negs(the_rule)) return;
    new_rule = buildTransRule(the_rule);
    // Variables are cloned only when buildTransRule returned a different object than the input.
    if (new_rule != the_rule) new_rule.cloneVars();
    Literal[] neg_sgs = remove_negs();
    // These free variables become the arguments of the generated predicate, e.g. ~R(x,y) gives
    // aR(x,y).
    Variable[] fvars = MiscLogic.freeVars(neg_sgs);
    if (fvars.length > 0) {
      // Collected after the negated literals are removed, so only positive occurrences count.
      new_rule.freeVars(pos_fvars);
      for (int i = 0; i < fvars.length; i++) {
        if (!pos_fvars.contains(fvars[i]))
          throw new FlounderingException("on var: " + fvars[i]);
      }
    }
    // The arity equals the number of free variables.
    NegPred aR = the_npg.genNP(fvars.length);
    neg_rules = new NegRule[neg_sgs.length];
    for (int i = 0; i < neg_rules.length; i++) {
      // One rule per negated literal, all with the same head, so aR holds if any of them holds.
      neg_rules[i] = new NegRule(new Literal(aR, fvars), neg_sgs[i]);
    }
    Literal neg_aR = (new Literal(aR,fvars)).makeNeg();
    new_rule.addAnte(neg_aR);
  }

  private boolean has_negs(Rule r) {
    int nants = r.anteSize();
    // Antecedents are numbered from 1.
    for (int i = 1; i <= nants; i++)
      if (r.anteAt(i).isNeg()) return true;
    return false;
  }

  private Literal[] remove_negs() {
    Literal[] ants = new_rule.negAntes();
    if (ants.length == 0) return null;
    for (int i = 0; i < ants.length; i++) {
      if (new_rule.removeAnte(ants[i]) == null)
        throw new TransError("failed to remove neg sg, " + ants[i] +
			     " from rule: " + new_rule);
    }
    // Made positive only after removal, so they can serve as the bodies of the negation rules.
    for (int i = 0; i < ants.length; i++)
      ants[i].makePos();
    return ants;
  }

  public final Rule getInputRule() {
    return the_rule;
  }

  public final void setInputRule(Rule r) {
    the_rule = r;
  }

  public final TransRule getNewRule() {
    return new_rule;
  }

  public final NegRule[] getNegRules() {
    return neg_rules;
  }

}

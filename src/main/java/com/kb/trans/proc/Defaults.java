/*
 * Attaches an unless-literal to a formula. The literal applies a fresh unless predicate, sized to
 * the projection terms, to those terms. It is added as an extra conclusion of the formula, and a
 * separate UnlessRule ties the same literal to the condition literals. setInputCond must run
 * before trans because trans reads the_proj's length.
 */
package com.kb.trans.proc;

import com.kb.logic.Formula;
import com.kb.logic.Literal;
import com.kb.logic.Term;
import com.kb.trans.UnlessPred;
import com.kb.trans.UnlessRule;
import com.kb.trans.util.UnlessPredGenerator;

/** run prior to first time in the PreProcessor.
 */

public class Defaults extends TransProc
{
  private final UnlessPredGenerator the_upg;
  private Literal[] the_cond;
  private Term[] the_proj;
  private Formula the_form;
  private Formula new_form;
  private UnlessRule unless_rule;

  public Defaults(UnlessPredGenerator upg)
  {
    the_upg = upg;
  }

  protected final void trans()
  {
    if (the_form == null) return;

    // The unless predicate's arity equals the number of projection terms, so the literal built on
    // the next line has exactly one argument per term.
    UnlessPred upred = the_upg.genUP(the_proj.length);
    Literal lit = new Literal(upred, the_proj);

    if (cloningInput())
    {
      new_form = (Formula) the_form.deepClone();
    }
    else
    {
      new_form = the_form;
    }

    // The formula gets a clone of the literal, and the original goes to the UnlessRule, so each
    // standardizes its own variables apart.
    new_form.addConc(lit.cloneLit());
    new_form.standardizeVars();

    unless_rule = new UnlessRule(lit, the_cond);
    unless_rule.standardizeVars();
  }

  protected final void initialize()
  {
    super.initialize();
    new_form = null;
    unless_rule = null;
  }

  public final void setInputCond(Literal[] cond, Term[] proj_terms)
  {
    the_cond = cond;
    the_proj = proj_terms;
  }

  public final void setInputFormula(Formula form)
  {
    the_form = form;
  }

  public final Formula getNewFormula()
  {
    return new_form;
  }

  public final UnlessRule getUnlessRule()
  {
    return unless_rule;
  }
}

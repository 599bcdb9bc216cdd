package com.kb.trans.proc;

import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.logic.util.MiscLogic;
import com.kb.trans.EDBPred;
import com.kb.trans.EDBRule;
import com.kb.trans.GroundingRule;
import com.kb.trans.SkipTransException;
import com.kb.trans.TransException;
import com.kb.trans.util.EDBTranslet;
import com.kb.trans.util.TransMap;

import java.util.ArrayList;

/** transforms an rule with an EDB conclusion to accommodate for actual
 * databases.  Relevant kinds of rules include:
 * <pre>
 *  1. pos ==> ?p(x, y)
 *  2. ?p(x, y) ==> pos
 *  3. ?p(x, y) ==> ?q(x, y)
 *  4. ?p(x, y) ==> p(x, y)   (done elsewhere... in GP trans)
 *  5. p(justif, ISA_EVidence=E, x1, ...) ==> etc.
 *  6. Type facts!
 * </pre>
 *
 * Depending on the context, any of these could be considered an isa
 * evidence instance depending on the pos... but at this point of the
 * transformation pipeline, you can't make that assumption.
 *
 * Allows zero or more translets (trans objects)
 */

public class EDBTrans extends TransProc
{
  // TODO: allow/require user to state which args are types!
  //       sometimes the type is embedded in constant.
  //       disjunctive types are a problem.

  private ArrayList the_tlets = new ArrayList();
  private boolean is_grounding = false;

  private Predicate the_pred;
  private EDBRule the_edb_rule;
  private Literal the_fact;
  private Rule new_frule;
  private final TransMap the_map;

  public EDBTrans(TransMap the_map)
  {
    this.the_map = the_map;
  }

  protected final void initialize()
  {
    super.initialize();
    the_edb_rule = null;
    new_frule = null;
  }

  protected final void trans() throws TransException
  {
    // A mapping is required even when the input is a predicate.
    if (the_map == null) throw new TransException("no EDBPred mapping provided.");

    // Each setter clears the other input, so at most one of these two branches runs per input.
    if (the_pred != null) trans_pred();
    if (the_fact != null) trans_fact();
  }

  private void trans_pred() throws TransException
  {
    EDBPred epred = (EDBPred) the_map.get(the_pred);

    // A predicate with no EDB mapping produces no rule.
    if (epred == null) return;

    int arity = the_pred.arity();
    arity = (arity == -100) ? 1 : arity;          // for proposition transformation.

    Variable[] vars = MiscLogic.newVars(arity);

    // Both literals share the same fresh variables, so argument i of the predicate is linked to
    // argument i of the EDB predicate. For example, arity 2 gives p(V1,V2) with epred(V1,V2).
    Literal rlit = new Literal(the_pred, vars);
    Literal alit = new Literal(epred, vars);
    the_edb_rule = new EDBRule(rlit, alit);
  }

  private void trans_fact() throws TransException
  {
    Term pred = the_fact.functor();

    Term epred = (Term) the_map.get(pred);
    Literal lit = null;

    if (epred != null)
    {
      // A directly mapped fact keeps its original arguments; only the functor is swapped.
      lit = new Literal(epred, the_fact.args());
    }
    else
    {
      // Translets are consulted only when there is no direct mapping.
      lit = try_tlets();
    }

    if (lit == null) return;

    if (is_grounding)
    {
      new_frule = new GroundingRule(lit);
    }
    else
    {
      new_frule = new Rule(lit);
    }
  }

  /** iteratively checks translet chain.  Clones input if return is
   * input.
   */

  private Literal try_tlets()
  {
    // The first translet to return non-null wins, so the order of addTranslet() calls matters.
    for (int i = 0, iu = the_tlets.size(); i < iu; i++)
    {
      EDBTranslet et = (EDBTranslet) the_tlets.get(i);
      Literal lit = null;

      try
      {
        lit = et.trans(the_fact, this);
      }
      catch (SkipTransException ste)
      {
        // SkipTransException ends the chain at once and passes the fact through unchanged as a
        // clone.
        return (Literal) the_fact.deepClone();
      }

      if (lit == the_fact)
      {
        // A translet that returns its input is answered with a clone, so the result never aliases
        // the input fact.
        return (Literal) lit.deepClone();
      }
      else if (lit != null)
      {
        return lit;
      }
    }
    // If no translet applies, no fact rule is produced.
    return null;
  }

  public final EDBRule getEDBRule()
  {
    return the_edb_rule;
  }

  public final Rule getEDBFact()
  {
    return new_frule;
  }

  public final void setInputPred(Predicate pred)
  {
    the_pred = pred;
    the_fact = null;
  }

  public final void setInputFact(Literal fact)
  {
    the_fact = fact;
    the_pred = null;
  }

  public Predicate getInputPred()
  {
    return the_pred;
  }

  public Literal getInputFact()
  {
    return the_fact;
  }

  public final boolean setGrounding(boolean grnd)
  {
    // The previous value is returned so callers can restore it afterwards.
    boolean prev = is_grounding;
    is_grounding = grnd;
    return prev;
  }

  public final void addTranslet(EDBTranslet tlet)
  {
    the_tlets.add(tlet);
  }

  public final TransMap getMapping()
  {
    return the_map;
  }
}

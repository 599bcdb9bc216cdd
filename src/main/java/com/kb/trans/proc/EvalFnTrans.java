/*
 * Rewrites a rule so that each function term whose functor is in the evaluable set becomes a fresh
 * variable, computed by an evalfn(term, var) antecedent. trans copies the rule and gen_map assigns
 * one F variable per distinct evaluable term in eft2var. Antecedents are rewritten first, then the
 * conclusion. The handled table makes each distinct term produce one evalfn literal across both
 * passes, and initialize clears both tables.
 */
package com.kb.trans.proc;

import com.kb.logic.Function;
import com.kb.logic.FunctionTerm;
import com.kb.logic.Literal;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.logic.util.MiscLogic;
import com.kb.logic.util.Mode;
import com.kb.logic.util.StructHt;
import com.kb.logic.util.VarList;
import com.kb.trans.BuiltInPred;
import com.kb.trans.TransError;
import com.kb.trans.util.TransHt;
import com.kb.trans.util.TransMap;

/** evalfn transformations: each evaluable function term is replaced by a
 * fresh variable bound through an evalfn literal in the antecedents.
 *
 * </br> TODOs:
 *   - handle embedded evaluables
 *   - handle multiple evaluable fA effects
 *   - how do we select the non-atomic term if there are multiple?!?!?
 */

public class EvalFnTrans extends TransProc
{
  public static final BuiltInPred evalfn = new BuiltInPred("evalfn", 2);
  private final TransMap the_fs;

  private Rule the_rule;
  private Rule new_rule;

  private final StructHt eft2var = new StructHt();
  private final StructHt handled = new StructHt();

  static
  {
    // Sets evalfn's mode to g and f, in argument order: the term, then the variable it binds.
    evalfn.setMode(new Mode("g", "f"));
  }

  public EvalFnTrans(Function[] fs)
  {
    the_fs = new TransHt(fs.length);

    for (int i = 0; i < fs.length; i++)
    {
      // Each function maps to itself; only the key set is consulted, through isEFTerm.
      the_fs.put(fs[i], fs[i]);
    }
  }

  public EvalFnTrans(TransMap tm)
  {
    the_fs = tm;
  }

  protected final void trans()
  {
    // A rule with no evaluable term returns before building, so getResult gives whatever
    // initialize left, null.
    if ((the_rule == null) || (!usesEvaluable(the_rule))) return;

    new_rule = buildTransRule(the_rule);
    VarList allvs = new VarList();
    // Collecting the rule's existing variables lets gen_map pick F names that clash with none of
    // them.
    new_rule.freeVars(allvs);

    gen_map(new_rule, allvs);
    rep_antes();
    rep_in_conc(new_rule.conclusion());
  }

  private void rep_antes()
  {
    Literal[] ls = new_rule.antecedents();
    // Positions are 1-based, and each inserted evalfn literal advances the insertion point. For
    // antecedents [p(f(X)), q(g(Y))], the result is [evalfn(f(X),F1), evalfn(g(Y),F2), p(F1),
    // q(F2)]. All evalfn literals gather at the front in the order they were met.
    int asize = 1;

    for (int i = 0; i < ls.length; i++)
    {
      asize = rep_in_ante(ls[i], asize);
    }
  }

  private int rep_in_ante(Struct s, int at)
  {
    Term[] args = s.args();

    for (int i = 0; i < args.length; i++)
    {
      if (isEFTerm(args[i]))
      {
        at = rep_in_ante((Struct) args[i], at);
        Variable v = (Variable) eft2var.get(args[i]);
        if (v == null) throw new TransError("did not have a var: " + args[i]);

        // replaceArgAt counts arguments from 1, while the args array counts from 0.
        s.replaceArgAt(v, i + 1);

        // A term repeated anywhere reuses its variable, and its evalfn literal is inserted only
        // the first time it is met.
        if (!handled.containsKey(args[i]))
        {
          new_rule.insertAnteAt(efn_lit(args[i], v), at++);
          handled.put(args[i], v);
        }
      }
      else if (args[i] instanceof Struct)
      {
        at = rep_in_ante((Struct) args[i], at);
      }
    }

    return at;
  }

  private void rep_in_conc(Struct s)
  {
    Term[] args = s.args();

    for (int i = 0; i < args.length; i++)
    {
      if (isEFTerm(args[i]))
      {
        rep_in_conc((Struct) args[i]);
        Variable v = (Variable) eft2var.get(args[i]);

        if (v == null)
          throw new TransError("did not have a var: " + args[i]);

        s.replaceArgAt(v, i + 1);

        if (!handled.containsKey(args[i]))
        {
          // Evaluable terms first met in the conclusion get their evalfn literal appended after
          // all antecedents. Terms already computed in an antecedent add nothing.
          new_rule.addAnte(efn_lit(args[i], v));
          handled.put(args[i], v);
        }
      }
      else if (args[i] instanceof Struct)
      {
        rep_in_conc((Struct) args[i]);
      }
    }
  }

  private Literal efn_lit(Term t, Term v)
  {
    return new Literal(evalfn, t, v);
  }

  private void gen_map(Struct s, VarList allvs)
  {
    if (isEFTerm(s) && !eft2var.containsKey(s))
    {
      Variable v = MiscLogic.newVar("F", allvs);
      eft2var.put(s, v);
      // Adding the new variable to allvs keeps the next generated F name distinct from it.
      allvs.addVar(v);
    }

    Term o = s.functor();
    
    // The functor is descended too when it is itself a structure, so evaluable terms there also
    // get variables.
    if (o instanceof Struct)
    {
      gen_map((Struct) o, allvs);
    }

    //... TODO: need to remove this some how...
    Term[] args = s.args();

    for (int i = 0; i < args.length; i++)
    {
      if (args[i] instanceof Struct)
      {
        gen_map((Struct) args[i], allvs);
      }
    }
  }

  public final boolean isEFTerm(Term s)
  {
    // Only FunctionTerm instances whose functor is in the evaluable set qualify.
    return (s instanceof FunctionTerm) &&
      the_fs.containsKey(((Struct) s).functor());
  }

  protected final void initialize()
  {
    super.initialize();
    new_rule = null;
    eft2var.clear();
    handled.clear();
  }

  public final void setInput(Rule r)
  {
    the_rule = r;
  }

  public Rule getInput()
  {
    return the_rule;
  }

  public final Rule getResult()
  {
    return new_rule;
  }

  public final boolean usesEvaluable(Struct s)
  {
    if ((s instanceof FunctionTerm) && (the_fs.containsKey(s.functor())))
    {
      return true;
    }

    Term[] args = s.args();

    for (int i = 0; i < args.length; i++)
    {
      if ((args[i] instanceof Struct) && (usesEvaluable((Struct) args[i])))
      {
        return true;
      }
    }
    return false;
  }
}

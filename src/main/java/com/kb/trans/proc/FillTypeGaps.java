package com.kb.trans.proc;

import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Type;
import com.kb.logic.TypedPredicate;
import com.kb.logic.Variable;
import com.kb.logic.util.MiscLogic;
import com.kb.logic.util.TypeHierarchy;
import com.kb.logic.util.VarList;
import com.kb.trans.TransError;
import com.kb.trans.TransRule;
import com.kb.trans.util.TransMap;
import com.kb.util.ArrayUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * NOTE: Implemented as a task default in TBox.  There is no correspond task
 * factory that creates this default.  It may be moved into the KB to
 * implement correct type checking (i.e., type checking on entailment).
 * Will need to control skip check on types that are built into the T-box as
 * FOPL formulae (axioms/assumptions) that do not have to get queued for
 * proving in the existing KB.
 *
 * NEED to consider types from the LCS, fact base, and rules.  Doing so with
 * conclusions must happen after IC translation and contexting (GP trans)
 * (default environment rules have no conclusions).  Incremental domain
 * building will change some of this.
 *
 * IT PRODUCES:
 * <pre>
 * ?p(x1,...,xn) => ant1 * ... * antk * isa(x1,tx1) * ... *
 *                  isa(xn,txn)
 * </pre>
 * if <some-tx> doesn't occur in the ante.  tx3 is usually a subtype of some
 * type occurring in the ante.
 *
 * The task of the filter is to minimize the literals IF they are redundant:
 * i.e., AC1 => tx3(x) and isa(x,tx3) in ante...
 *
 * </br> NOTE: Can be used and is useful for rules in the IC translation phase.
 * Running this where SUBTYPE facts occur requires some care.
 *
 * Need to consider the possibility of having A => forall X B, type checking
 * won't necessarily get the X because it is coming from the body...
 */

public class FillTypeGaps extends TransProc
{
  public static final String TCHECK_TAG = "type check";

  private final TransMap the_isas;  // int 1 or string 2, rev. of ai2p
  private final Predicate the_ip2;  // isa binary pred
  private final TransMap the_types; // all type checking preds, rev. of p2ti
  private final TypeHierarchy the_th;
  private Type[] the_skips;
  private Predicate the_ep;
  private Rule the_rule;
  private TransRule new_rule;
  private final VarList vlist = new VarList(20);

  public FillTypeGaps(TransMap p2ti, TypeHierarchy th)
  {
    the_isas = p2ti;
    the_th = th;
    the_types = the_isas.reverse();
    // Construction throws a TransError if no predicate in p2ti maps to 1.
    the_ip2 = get_isa2();
  }

  protected final void trans()
  {
    if (the_rule == null) return;

    Struct c = (Struct) the_rule.conclusion();
    Term pc = c.functor();          // could be forall.
    // Only typed-predicate conclusions are checked; any other functor, such as forall, is skipped.
    if (!(pc instanceof TypedPredicate)) return;

    // vlist is reused across calls and is cleared in initialize().
    c.freeVars(vlist);

    // For a type-checking conclusion, its first variable argument is the one being typed, so it is
    // not given an extra check.
    if (the_isas.containsKey(pc) && (c.arg(1) instanceof Variable))
      vlist.remove(c.arg(1));

    if (vlist.isEmpty()) return;

    Literal[] ante = the_rule.antecedents();

    // Facts have no antecedents and are left alone.
    if (ante.length == 0) return;

    Variable[] vars = vlist.toVarArray();

    // ctypes[i] and atypes[i] hold the types found for vars[i] in the conclusion and in the
    // antecedents, respectively.
    Type[][] ctypes =
      MiscLogic.collectTypes(vars, new Struct[] { c }, the_isas, the_ep);
    Type[][] atypes =
      MiscLogic.collectTypes(vars, ante, the_isas, the_ep);

    Type[][] mtypes = remove_subtypes(ctypes, atypes);

    boolean has_some = false;

    // The loop stops at the first non-empty entry; if every entry is empty, no rule is built.
    for (int i = 0; i < mtypes.length; i++)
    {
      has_some = (mtypes[i] != null && mtypes[i].length > 0);
      if (has_some) break;
    }

    if (!has_some) return;

    new_rule = buildTransRule(the_rule);
    add_gaps(vars, mtypes);
  }

  /** assumes vars.length == mtypes.length */

  private void add_gaps(Variable[] vars, Type[][] mtypes)
  {
    for (int i = 0; i < vars.length; i++)
    {
      // remove_subtypes never leaves a null entry, only empty ones.
      if (mtypes[i].length == 0) continue;

      for (int j = 0; j < mtypes[i].length; j++)
      {
        Literal l = build_tlit(vars[i], mtypes[i][j]);
        new_rule.addAnte(l, TCHECK_TAG);
      }
    }
  }

  private Literal build_tlit(Variable var, Type type)
  {
    // A type with its own unary checking predicate becomes p(var); any other type becomes the
    // binary isa(var, type).
    Object o = the_types.get(type);

    if (o == null)
    {
      return new Literal(the_ip2, var, type);
    }
    else
    {
      return new Literal((Predicate) o, var);
    }
  }

  /** if a type is a subtype of one in atypes, then do
   * not include it.  If a subtype of a type in ctypes exists, then remove
   * (don't want SINGLE!!! e.g., Location vs (OR Location Time Mission))
   * Also want SHALLOWEST type. (don't want redundant (OR Spatial Location))
   * */

  private Type[][] remove_subtypes(Type[][] ctypes, Type[][] atypes)
  {
    ArrayList[] als = new ArrayList[ctypes.length];
    for (int i = 0; i < ctypes.length; i++) als[i] = new ArrayList();

    for (int i = 0; i < ctypes.length; i++)
    {
      for (int j = 0; j < ctypes[i].length; j++)
      {
        // Skipped types never produce a check.
        if ( (the_skips != null) &&
             (ArrayUtils.contains(the_skips, ctypes[i][j])) )
        {
          continue;
        }

        // A type is kept only if it is in the hierarchy, no other conclusion type for the variable
        // has it as a supertype, and the antecedents do not already give it or one of its
        // subtypes.
        if ( (the_th.containsType(ctypes[i][j])) &&
             (!has_strict_sub(ctypes[i][j], ctypes[i])) &&
             (!has_sub(ctypes[i][j], atypes[i])) )
        {
          als[i].add(ctypes[i][j]);
        }
      }
    }

    Type[][] res = new Type[ctypes.length][];
    for (int i = 0; i < ctypes.length; i++)
    {
      res[i] = new Type[als[i].size()];
      als[i].toArray(res[i]);
    }

    return res;
  }

  /** a strict subtype in types to t, false otherwise. */

  private boolean has_strict_sub(Type t, Type[] types)
  {
    for (int i = 0; i < types.length; i++)
    {
      if (the_th.hasSuper(types[i], t))
      {
        return true;
      }
    }
    return false;
  }

  /** a subtype (or equal) in types to t, false otherwise. */

  private boolean has_sub(Type t, Type[] types)
  {
    for (int i = 0; i < types.length; i++)
    {
      // Because equality counts here, a type already checked in the antecedents is not added
      // again.
      if (the_th.hasSuper(types[i], t) || types[i].equals(t))
      {
        return true;
      }
    }
    return false;
  }

  private Predicate get_isa2()
  {
    Integer isa2 = new Integer(1);

    for (Iterator i = the_isas.keySet().iterator(); i.hasNext(); )
    {
      Predicate p = (Predicate) i.next();

      // The predicate mapped to 1 is the binary isa predicate. If several map to 1, keySet
      // iteration order decides which is used.
      if (the_isas.get(p).equals(isa2))
      {
        return p;
      }
    }

    throw new TransError("no binary type checking pred provided");
  }

  protected final void initialize()
  {
    super.initialize();
    new_rule = null;
    vlist.clear();
  }

  public final void setInput(Rule r)
  {
    the_rule = r;
  }

  public Rule getInput()
  {
    return the_rule;
  }

  public final TransRule getResult()
  {
    return new_rule;
  }

  public final void setSkips(Type[] skips)
  {
    the_skips = skips;
  }

  public final void setEvalPred(Predicate ep)
  {
    the_ep = ep;
  }
}

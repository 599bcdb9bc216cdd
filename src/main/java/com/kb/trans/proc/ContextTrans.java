package com.kb.trans.proc;

import com.kb.logic.Literal;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Struct;
import com.kb.logic.Term;
import com.kb.logic.Variable;
import com.kb.logic.util.ConstSymbolTable;
import com.kb.logic.util.VarList;
import com.kb.trans.EDBRule;
import com.kb.trans.TransError;
import com.kb.trans.TransPred;
import com.kb.trans.TransRule;
import com.kb.trans.TransType;
import com.kb.trans.util.PredTest;
import com.kb.trans.util.TransHt;
import com.kb.trans.util.TransMap;
import com.kb.util.ArrayUtils;

import java.util.Enumeration;

/** substitutes a context variable in a target formula/rule.
 *
 * <pre>
 *    CTX( p ) = {p(x) -> p(x,i) |
 *               p \in AEP, AEP and p occurs in F}.
 *
 *    MT( A ) = A; MT( ~A ) = ~A
 *
 *    CT( rule )    = CT( rule, c0, p0(xbar, abar) & Ante => Conc )
 *  CT( rule, c, p0(xbar, abar) & Ante => Conc )  =
 *              p0(xbar, abar) & Ante => CT( c, Conc ), if p(xbar) \in GEP
 *              p0(xbar, abar) & inctx(abar, v)
 *                             & CT( c, Ante ) => CT( c, Conc ), if p(xbar) \in EDB
 *              p0(xbar, abar) & CT( c, Ante ) => CT( c, Conc ), otherwise.
 *
 *    CT( c, Conc ) = p(xbar, c), if Conc = p(xbar)
 *                    p'(q'bar..., c), if Conc = p'(q'bar...)
 *                    p'(q'bar..., v), if Conc = p'(q'bar..., v)
 *                    CT( c, L1 ) * op * CT( c, L2 ), if Conc = L1 * op * L2
 *                    ~CT( c, L ), if Conc = ~L
 * </pre>
 *
 * <pre>
 * Notes:
 *   - evalfn needs to be dealt with (gte, lt, ...)
 *   - structs need to be translated to include required variables and
 *     new terms
 *   - built in preds need to be standardized before this runs (lt, gte, ...)
 * </pre>
 */

public class ContextTrans extends TransProc
{
  public static final String CTX_TAG = "CTX";
  private Rule the_rule;
  private Term the_ctx;
  private TransRule new_rule;

  private final Predicate the_ic;
  private final Predicate the_gp;
  private final TransMap the_map;
  private final VarList fvars = new VarList();


  public ContextTrans(TransMap the_map, Predicate the_ic, Predicate the_gp)
  {
    this.the_map = the_map;
    this.the_ic = the_ic;
    this.the_gp = the_gp;
  }

  protected final void trans() throws Exception
  {
    // Ground facts carry no context and are left untouched, so getResult() returns null for them.
    if (the_rule.isFact() && the_rule.isGround())
    {
      return;
    }

    new_rule = buildTransRule(the_rule);

    if (the_rule instanceof EDBRule)
    {
      handle_edb();
    }
    else
    {
      handle_basic();
    }
  }

  private void handle_edb()
  {
    // The conclusion gets a fresh context variable C, which the inctx literal below ties to the
    // EDB literal's AID argument.
    Variable c = new_rule.newVar("C");

    // If the conclusion's predicate has no entry in the context map, nothing is contexted and the
    // result is dropped.
    if (!handle_lit(new_rule.conclusion(), c))
    {
      //TODO (Insert) TransRule warning saying no contexting was done...
      new_rule = null;
      return;
    }

    // fvars is reused across calls, so clear it first; otherwise variables from an earlier rule
    // would leak into the generated literal.
    fvars.clear();
    new_rule.freeVars(fvars);

    // The EDB literal's functor must be a TransPred carrying an "AID" tag; otherwise get_aid_arg
    // throws a TransError.
    Term aid = get_aid_arg(((EDBRule) new_rule).getEDBLit());

    Literal l = the_ic.genLit(fvars);

    // The result has the form inctx(aid, C, ...): argument 1 is the AID term and argument 2 is the
    // conclusion's context variable.
    l.replaceArgAt(aid, 1);
    l.replaceArgAt(c, 2);
    new_rule.addAnte(l, "inctx");
  }

  private void handle_basic()
  {
    Variable c = new_rule.newVar("C");

    // Only the conclusion gets the fresh C; every antecedent is contexted with the input context
    // instead.
    boolean did_anything = handle_lit(new_rule.conclusion(), c);

    // Antecedent positions are 1-based.
    for (int i = 1, iu = new_rule.anteSize(); i <= iu; i++)
    {
      handle_lit(new_rule.anteAt(i), the_ctx);
    }

    // The gtectx literal is added only when the conclusion's predicate was actually mapped.
    if (did_anything)
    {
      fvars.clear();
      new_rule.freeVars(fvars);
      Literal l = the_gp.genLit(fvars);

      l.replaceArgAt(c, 1);
      l.replaceArgAt(the_ctx, 2);

      // gtectx(C, ctx) goes in as the first antecedent, ahead of every original antecedent.
      new_rule.insertAnteAt(l, 1, "gtectx");
    }
  }

  /** translates/adds context to a literal.  Recurses through the additional
   * information contained in transformed predicate symbols (TransPred) and
   * expressions that contain the predicates (in args that are terms...) 
   *
   * </br> NOTE: All transformed predicates have the same arity as the original
   * plus one and the context variable/identifier is added as the last argument.
   */

  private boolean handle_lit(Literal lit, Term c)
  {
    // Nested literals are contexted before the context term is appended, so the appended term is
    // never descended into itself.
    handle_args(lit, c);    // deals with terms containing predicates.

    TransPred tp = (TransPred) the_map.get(lit.functor());

    if (tp != null)
    {
      lit.setFunctor(tp);
      // The context always goes in last, which matches the mapped predicate's arity of original
      // plus one.
      lit.addArg(c);
      return true;
    }
    else
    {
      return false;
    }
  }

  /** descends all args (sub-expressions, possibly terms containg literals...)
   *  looking for literals and handles them.
   */

  private void handle_args(Struct expr, Term c)
  {
    for (int i=1, iu=expr.length(); i<=iu; i++)
    {
      Term term = expr.argAt(i);

      if (term instanceof Literal)
      {
        handle_lit((Literal) term, c);
      }
      else if (term instanceof Struct)
      {
        handle_args((Struct) term, c);
      }
    }
  }

  /** identifies the pos of the aid/ptr argument in literal.  The AID
   * tag is expected in the TransPred for the literal.
   * */

  private Term get_aid_arg(Literal lit)
  {
    TransPred tp = (TransPred) lit.functor();

    // -1 means the predicate has no AID tag.
    int pos = tp.getPos("AID");

    if (pos == -1)
      throw new TransError("no AID arg for pred: " + tp.descString() + " " +
                           ArrayUtils.toString(tp.getTags()));

    Term res = lit.argAt(pos);

    if (res == null)
      throw new TransError("no AID arg in lit: " + lit);

    return res;
  }

  protected final void initialize()
  {
    super.initialize();
    new_rule = null;
  }

  public final void setInputRule(Rule r)
  {
    the_rule = r;
  }

  public final void setInputCtx(Term ctx)
  {
    the_ctx = ctx;
  }

  public Rule getInputRule()
  {
    return the_rule;
  }

  public Term getInputCtx()
  {
    return the_ctx;
  }

  public final TransRule getResult()
  {
    return new_rule;
  }

  /** </br> NOTE: All transformed predicates have the same arity as the original
   * plus one and the context variable/identifier is added as the last argument.
   * 
   */

  public static final TransMap makeTransPredMapping(ConstSymbolTable st,
      PredTest pt)
  {
    // Only predicates accepted by pt are mapped; any literal whose predicate is unmapped is left
    // unchanged by handle_lit.
    TransPred tp = null;
    int arity = 0;
    TransHt ht = new TransHt(st.pSize());

    for (Enumeration enu = st.predicates(); enu.hasMoreElements(); )
    {
      Predicate p = (Predicate) enu.nextElement();

      if (pt.test(p))
      {
        // The context slot is the new last position. For example, a binary p maps to a ternary
        // predicate with its CTX tag at position 3.
        arity = p.arity() + 1;

        if (p instanceof TransPred)
        {
          // A predicate that is already transformed is expanded, so its existing tags are kept
          // rather than wrapped again.
          tp = ((TransPred) p).tpExpand(arity);
        }
        else
        {
          tp = new TransPred(p, arity);
        }

        tp.setTag(CTX_TAG, arity);
        tp.setType(TransType.CTX, arity);
        ht.put(p, tp);
      }
    }

    return ht;
  }
}

/*
 * Runs each translation step on small rule sets read with LogicReader and compares its output,
 * printed as Prolog, with hand-worked strings. The constructor fills one ConstSymbolTable with the
 * predicates and functions the rules use, so rule texts may only use those symbols at those
 * arities. Each step is used the same way: set the input, call translate through run, which fails
 * the test with the step's thrown exception, then read the results. The counter n is shared by the
 * name generators inside a test.
 */
package com.kb.trans;

import java.io.StringReader;
import java.util.ArrayList;

import com.kb.Printed;
import com.kb.logic.*;
import com.kb.logic.depgraph.DGEdge;
import com.kb.logic.depgraph.DGVertex;
import com.kb.logic.depgraph.StratAction;
import com.kb.logic.util.*;
import com.kb.trans.proc.*;
import com.kb.trans.util.*;

import org.junit.Test;
import static org.junit.Assert.*;

/** The translation steps on small rule sets; the expected Prolog is worked
 *  out by hand from what each step says it does. */
public class TranslationTest {

  private final ConstSymbolTable cst = new ConstSymbolTable();
  /**
   * Every generator in a test draws from this counter, so generated names skip numbers an earlier
   * generator used: ng0 then ic1 and ic2, or dj0 and cj1 then ex2.
   */
  private int n = 0;

  public TranslationTest() {
    String[] preds = {"p/2", "q/2", "r/2", "s/1", "t/1", "u/1", "v/1", "anc/2", "par/2",
                      "person/1", "mother/2", "call/1", "holdsIn/2", "is/2"};
    for (int i = 0; i < preds.length; i++) {
      String[] pa = preds[i].split("/");
      cst.addPred(pa[0], Integer.parseInt(pa[1]));
    }
    cst.addFunct("sk0", 1);
    cst.addFunct("f", 1);
    cst.addFunct("g", 2);
    cst.addFunct("plus", 2);
    cst.addFunct("listof", -100);
    cst.addConst("nil");
  }

  private LogicReader reader(String text) { return new LogicReader(new StringReader(text), cst); }
  private Rule rule(String text) { return reader(text).readRule(); }
  private Predicate pred(String name, int arity) { return cst.getPred(name, arity); }
  /**
   * A null formula passes through as null.
   */
  private static String pl(Formula f) { return f == null ? null : f.toPrologString(); }

  /**
   * Puts each formula on its own line with a trailing newline, so an empty array gives the empty
   * string.
   */
  private static String pl(Formula[] fs) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < fs.length; i++) sb.append(pl(fs[i])).append('\n');
    return sb.toString();
  }

  /**
   * translate reports failure by returning false; the thrown exception is attached so the failing
   * step shows its cause.
   */
  private static void run(TransProc tp) {
    if (!tp.translate()) throw new AssertionError(tp.getThrown());
  }

  @Test
  public void driver1PrintsTheRuleAfterEachStep() {
    // pos 1 is counted after the rule-id and mode-condition literals: once the id is added, r(X,Y)
    // lands after both, where p(X,Y) had gone before.
    String out = Printed.of(Driver1.class, new String[0]);
    assertEquals("tr1: p(X,Y) :- (nonvar(X),nonvar(Y)),q(X,Y).\n"
        + "attempting to add to pos 1: p(X,Y)\n"
        + "tr1: p(X,Y) :- (nonvar(X),nonvar(Y)),p(X,Y),q(X,Y).\n"
        + "adding RIDSG ...\n"
        + "tr1: p(X,Y) :- '_kb_rid'(101),(nonvar(X),nonvar(Y)),p(X,Y),q(X,Y).\n"
        + "attempting to add to pos 1: r(X,Y)\n"
        + "tr1: p(X,Y) :- '_kb_rid'(101),(nonvar(X),nonvar(Y)),r(X,Y),p(X,Y),q(X,Y).\n"
        + "Replacing MCL with (nonvar(X),var(Y))\n"
        + "tr1: p(X,Y) :- '_kb_rid'(101),(nonvar(X),var(Y)),r(X,Y),p(X,Y),q(X,Y).\n",
        out.replace(System.getProperty("line.separator"), "\n"));
  }

  @Test
  public void negationsAndClausesBecomeRules() {
    NegTrans nt = new NegTrans(new NegPredGenerator() {
      public NegPred genNP(int ar) { return new NegPred("ng" + (n++), ar); }
      public ConstSymbol generate(int ar) { return genNP(ar); } });
    // Both negated literals fold into one new predicate ng0, with one ng0 rule per negation, so
    // not(ng0(X,Y)) holds exactly when neither r(X,Y) nor s(Y) does.
    nt.setInputRule(rule("p(X,Y) :- q(X,Y), not(r(X,Y)), not(s(Y))."));
    run(nt);
    assertEquals("p(X,Y) :- q(X,Y),not(ng0(X,Y)).", pl(nt.getNewRule()));
    assertEquals("ng0(X,Y) :- r(X,Y).\nng0(X,Y) :- s(Y).\n", pl(nt.getNegRules()));
    // Z occurs only inside the negation, so the step fails with FlounderingException and no name
    // is drawn.
    nt.setInputRule(rule("p(X,Y) :- q(X,Y), not(r(X,Z))."));
    assertFalse(nt.translate());
    assertTrue(nt.getThrown() instanceof FlounderingException);

    CNF2Rules c2r = new CNF2Rules(new ICPredGenerator() {
      public ICPred genICP(int ar) { return new ICPred("ic" + (n++), ar); }
      public ConstSymbol generate(int ar) { return genICP(ar); } });
    FormulaFilter pass = new FormulaFilter() { public int judge(Formula f, Formula c) { return 2; } };
    c2r.addFilter(pass);
    c2r.addFilter(new FormulaFilter() { public int judge(Formula f, Formula c) { return 2; } });
    // removeFilter returns true for the filter instance that was added.
    assertTrue(c2r.removeFilter(pass));
    // Each parenthesised disjunction is one CNF clause, read one per readCNF call.
    LogicReader lr = reader("( not(q(X,Y)) ; p(X,Y) ; r(Y,X) )\n( not(q(X,Y)) ; not(s(X)) )\n( p(a,b) )");
    c2r.setInputCNF(lr.readCNF());
    run(c2r);
    // Each positive literal gets a rule whose body holds the negative literals made positive and
    // the other positives negated; ic1's body makes the negatives positive and negates every
    // positive.
    assertEquals("r(Y,X) :- q(X,Y),not(p(X,Y)).\np(X,Y) :- q(X,Y),not(r(Y,X)).\n", pl(c2r.getRules()));
    assertEquals("ic1(X,Y) :- q(X,Y),not(p(X,Y)),not(r(Y,X)).", pl(c2r.getICRule()));
    c2r.setInputCNF(lr.readCNF());
    run(c2r);
    // A clause with no positive literal yields no rules, only the IC rule.
    assertEquals(0, c2r.getRules().length);
    assertEquals("ic2(X,Y) :- q(X,Y),s(X).", pl(c2r.getICRule()));
    c2r.setInputCNF(lr.readCNF());
    run(c2r);
    // A single ground positive literal becomes a fact, with no IC rule.
    assertEquals("p(a,b).\n", pl(c2r.getRules()));
    assertNull(c2r.getICRule());
  }

  @Test
  public void transitiveRuleBecomesALeftRecursiveClosure() {
    FormulaBank fb = new FormulaBank();
    LogicReader lr = reader("anc(X,Y) :- anc(X,Z), anc(Z,Y).\nanc(X,Y) :- par(X,Y).\n"
                            + "p(X,Y) :- p(X,Z), q(Z,Y).\n");
    Rule r;
    while ((r = lr.readRule()) != null) fb.add(r);
    // Only anc's rule, which calls its own predicate twice, is returned; p's rule calls p once
    // beside q.
    RuleEnum re = TR2TCR.transitiveRules(fb);
    Rule tr = re.nextRule();
    assertFalse(re.more());
    TR2TCR tcr = new TR2TCR(new TBasePredGenerator() {
      public TBasePred genTBP(Predicate p) { return new TBasePred(p.name() + "_tb", p); } });
    tcr.setTR(tr);
    // The base rule anc(X,Y) :- par(X,Y) is taken from the bank by its par literal.
    tcr.setRules(new Rule[]{ (Rule) fb.formsWithPAF(pred("par", 2)).nextFormula() });
    run(tcr);
    // The closure is left-recursive: anc(X,Z) stays and the second anc becomes anc_tb, a new
    // predicate over the base rules that also feeds anc through getTBR.
    assertEquals("anc(X,Y) :- anc(X,Z),anc_tb(Z,Y).", pl(tcr.getTCR()));
    assertEquals("anc(X0,X1) :- anc_tb(X0,X1).", pl(tcr.getTBR()));
    assertEquals("anc_tb(X,Y) :- par(X,Y).\n", pl(tcr.getNewRules()));
  }

  @Test
  public void connectivesAndSkolemTermsGetTheirOwnPredicates() {
    ConnTrans ct = new ConnTrans(new TransPredGenerator() {
      public TransPred genTP(Predicate p) { return genTP(p.arity(), null); }
      public TransPred genTP(int ar, Expression e) {
        return e instanceof Conj ? (TransPred) new ConjPred("cj" + (n++), ar) : new DisjPred("dj" + (n++), ar);
      } });
    // call's argument becomes a disjunction of q(X,Y) and r(Y,Z), and t's a conjunction of a copy
    // of q(X,Y) and p(X,Z).
    Rule cr = rule("p(X,Y) :- s(X), call(q(X,Y)), t(Z).");
    Literal q = (Literal) cr.anteAt(2).argAt(1);
    Variable z = (Variable) cr.anteAt(3).argAt(1);
    cr.anteAt(2).replaceArgAt(new Disj(new Term[]{ q, new Literal(pred("r", 2), q.argAt(2), z) }), 1);
    cr.anteAt(3).replaceArgAt(new Conj(new Term[]{ (Literal) q.deepClone(), new Literal(pred("p", 2), q.argAt(1), z) }), 1);
    ct.setInput(cr);
    run(ct);
    // Each connective term becomes a new predicate over all three rule variables; the generator
    // makes dj for the disjunction and cj for the conjunction, numbered in the order made.
    assertEquals("p(X,Y) :- s(X),call(dj0(X,Y,Z)),t(cj1(X,Y,Z)).", pl(ct.getNewFormula()));
    assertEquals("dj0(X,Y,Z) :- q(X,Y).\ndj0(X,Y,Z) :- r(Y,Z).\ncj1(X,Y,Z) :- q(X,Y),p(X,Z).\n",
                 pl(ct.getNewRules()));

    final Function sk = cst.getFunct("sk0", 1);
    SkolemUtils su = new SkolemUtils() {
      // sk0/1 is recognised as the Skolem function by identity.
      public boolean isSKF(Function f) { return f == sk; }
      public Function[] getSKFs() { return new Function[]{ sk }; } };
    FormulaBank fb = new FormulaBank();
    LogicReader lr = reader("( not(person(X)) ; mother(sk0(X),X) )\n( not(mother(Y,X)) ; person(Y) )");
    CNF c;
    while ((c = lr.readCNF()) != null) fb.add(c);
    ArrayList groups = SkolemTrans.skolemRelatedFormulas(fb, su);
    assertEquals(1, groups.size());
    SkolemTrans st = new SkolemTrans(new ExistsPredGenerator() {
      public ExistsPred genEP(int ar) { return new ExistsPred("ex" + (n++), ar); }
      public ConstSymbol generate(int ar) { return genEP(ar); } }, su);
    st.setInputFormulas((ArrayList) groups.get(0));
    run(st);
    // The literal holding the Skolem term moves into a new rule ex2(X), where the term shows as
    // SKF0, and the clause refers to ex2(X) instead.
    assertEquals("ex2(X) :- mother(SKF0,X).", pl(st.getExistentialRule()));
    assertEquals("(not(person(X)); ex2(X))\n", pl(st.getReplacingFormulas()));
  }

  @Test
  public void temporalRulesGetTimeArguments() {
    final Predicate hi = pred("holdsIn", 2), nt = pred("v", 1);
    TemporalUtils tu = new TemporalUtils() {
      // Every predicate but holdsIn and v gets time arguments, so v(X) keeps its one argument
      // below.
      public boolean getsTArgs(Term f) { return !isHIType(f) && f != nt; }
      public boolean isTC(Term f) { return false; }
      public boolean isHI(Term f) { return hi.equals(f); }
      public boolean isHSD(Term f) { return false; }
      public boolean isHIType(Term f) { return isHI(f); }
      public Term getHITO(Literal l) { return l.arg(1); }
      public Term getHIGoal(Literal l) { return l.arg(2); }
      public void setHITO(Literal l, Term t) { l.replaceArgAt(t, 1); }
      public Predicate getTSub() { return null; }
      public Predicate getHI() { return hi; }
      public Predicate getHSD() { return null; }
      public Predicate[] getHITypePreds() { return new Predicate[]{ hi }; }
      public boolean dependsOn(Term a, Term b) { return false; }
      public Term[] getSE(Term t) { return null; } };
    Temporal tm = new Temporal(tu, Temporal.makeTransPredMapping(cst, tu), null);
    LogicReader lr = reader("p(a,b).\np(X,Y) :- q(X,Z), v(X), r(Z,Y).\ns(X) :- t(X), not(u(X)).\n"
        + "holdsIn(I, s(X)) :- holdsIn(I, t(X)).\ns(X) :- holdsIn(I, t(X)), holdsIn(I, u(X)).\n"
        + "holdsIn(i1, t(c)).\n");
    // A fact gets start and now; two timed body literals are joined by tInter; a negation turns
    // into tis, tDiff and tMember; holdsIn wrappers are removed, and a body holdsIn ties its
    // interval name to S and E through tiName and tContains.
    String[] expect = {
      "p(a,b,start,now).",
      "p(X,Y,SP,EP) :- q(X,Z,S1,E1),v(X),r(Z,Y,S2,E2),tInter(S1,E1,S2,E2,SP,EP).",
      "s(X,S,E) :- t(X,SP,EP),tis(SN,EN,u(X,SN,EN),NTIs),tDiff(SP,EP,NTIs,TIs),tMember(S,E,TIs).",
      "s(X,S,E) :- t(X,S,E).",
      "s(X,start,now) :- t(X,S2,E2),u(X,S3,E3),tInter(S2,E2,S3,E3,S1,E1),tiName(I,S,E),tContains(S1,E1,S,E).",
      "t(c,S,E) :- tiName(i1,S,E)."};
    for (int i = 0; i < expect.length; i++) {
      tm.setInput(lr.readRule());
      run(tm);
      assertEquals(expect[i], pl(tm.getResult()));
    }

    // not stratified: the pieces of the interval where u does not hold
    tm.assumeNonstrat(true);
    tm.setKBPG(new KBPiecesPredGen() {
      public KBPiecesPred genKBPP(int ar, Predicate p) { return new KBPiecesPred("kbpp", ar, p); } });
    tm.setKBWG(new KBWIPredGen() {
      public KBWIPred genKBWP(int ar, Predicate p) { return new KBWIPred("kbwp", ar, p); } });
    // With non-stratified negation assumed, the negation becomes kbpp over the positive interval.
    // getResult2 gives its rules: recurse on the part before or after an occurrence of u, or keep
    // the whole interval when kbwp finds no u overlapping it.
    tm.setInput(rule("s(X) :- t(X), not(u(X))."));
    run(tm);
    assertEquals("s(X,S,E) :- t(X,SP,EP),kbpp(SP,EP,S,E,X).", pl(tm.getResult()));
    assertEquals("kbpp(SP,EP,S,E,X) :- u(X,TP3,TP4),tBefore(SP,TP3),tBefore(TP3,EP),kbpp(SP,TP3,S,E,X).\n"
        + "kbpp(SP,EP,S,E,X) :- u(X,TP3,TP4),tBefore(SP,TP4),tBefore(TP4,EP),kbpp(TP4,EP,S,E,X).\n"
        + "kbpp(SP,EP,SP,EP,X) :- not(kbwp(SP,EP,X)).\n"
        + "kbwp(TP1,TP2,X) :- u(X,TP3,TP4),tInter(TP1,TP2,TP3,TP4,_,_).\n", pl(tm.getResult2()));
  }

  @Test
  public void functionAndListTermsAreRewritten() {
    final Predicate p = pred("p", 2), q = pred("q", 2);
    final Function f = cst.getFunct("f", 1);
    FunctionTrans ft = new FunctionTrans(
      new FunctorTest() { public boolean test(Term t) { return t == p || t == q; } },
      new FunctorTest() { public boolean test(Term t) { return t == f; } }, 3);
    // structDepth goes before a p or q literal whose arguments hold f; r matches neither test, so
    // r(f(X),Y) is left alone.
    ft.setInputRule(rule("p(X,Y) :- q(X,f(Y)), r(f(X),Y), p(f(X),g(Y,Y))."));
    run(ft);
    assertEquals("p(X,Y) :- structDepth(f(Y),D),q(X,f(Y)),r(f(X),Y),structDepth(f(X),D1),p(f(X),g(Y,Y)).",
                 pl(ft.getNewRule()));

    // listof terms become Prolog lists and nil becomes []. A trailing @ variable is the tail, and
    // listof(@L) is L itself, with t(L) added after its literal.
    ListTrans lt = new ListTrans(new Function[]{ cst.getFunct("listof") }, true, cst.getConst("nil"), pred("t", 1));
    lt.setInput(rule("p(X,listof(a,b,X)) :- q(nil,listof(X,@R)), q(Y,listof(@L))."));
    run(lt);
    assertEquals("p(X,[a,b,X]) :- q([],[X|R]),q(Y,L),t(L).", pl(lt.getResult()));
  }

  @Test
  public void systemLiteralsAndRuleIds() {
    final Function plus = cst.getFunct("plus", 2);
    final Predicate is = pred("is", 2);
    SysPredUtil spu = new SysPredUtil() {
      public boolean isSysPredExpr(Expression e) {
        return e instanceof FunctionTerm && ((FunctionTerm) e).functor() == plus; }
      public boolean isSysPredLit(Literal l) { return l.functor() == is; }
      public Term getSysTerm(Literal l) { return l.argAt(1); }
      public Term getExpr(Literal l) { return l.argAt(2); }
      public Literal composeSPL(Term e, VarList vl) {
        Variable v = MiscLogic.newVar("V", vl);
        vl.addVar(v);
        return new Literal(is, v, e); } };
    SysPredTrans rep = new SysPredTrans(false, new SysPredUtil[]{ spu });
    rep.setInput(rule("p(X,Y) :- s(Y), q(X,plus(X,1)), q(Y,plus(Y,X))."));
    run(rep);
    // Each plus term moves into a preceding is goal bound to a fresh variable; the second is V1
    // because composeSPL added V to the variable list.
    assertEquals("p(X,Y) :- s(Y),is(V,plus(X,1)),q(X,V),is(V1,plus(Y,X)),q(Y,V1).", pl(rep.getResult()));
    // With true the step runs the other way, putting plus(X,1) back in place of V and dropping the
    // is goal.
    SysPredTrans rem = new SysPredTrans(true, new SysPredUtil[]{ spu });
    rem.setInput(rule("p(X,Y) :- s(Y), is(V,plus(X,1)), q(X,V)."));
    run(rem);
    assertEquals("p(X,Y) :- s(Y),q(X,plus(X,1)).", pl(rem.getResult()));

    RuleIDTrans rid = new RuleIDTrans();
    // The id goes to the front of the body as '_kb_rid'(7).
    rid.setInput(new TransRule(rule("p(X,Y) :- q(X,Y).")), new Num(7));
    run(rid);
    assertEquals("p(X,Y) :- '_kb_rid'(7),q(X,Y).", pl(rid.getResult()));

    // a rule id and a mode condition stay in front when the rule is reordered or copied
    Rule pq = rule("p(X,Y) :- q(X,Y), r(X,Y).");
    ModeCondLit m = new ModeCondLit(pq.conclusion(), new Mode("b", "b"));
    RuleIDLit id = new RuleIDLit(new Num(7));
    TransRule tr = new TransRule(pq);
    tr.setMCL(m);
    tr.setRIDSG(id);
    // reorder swaps the two body literals behind the id and mode literals; tagsToString shows
    // which literals were added and which came from the rule.
    tr.reorder(new Literal[]{ id, m, pq.anteAt(2), pq.anteAt(1) });
    assertEquals("p(X,Y) :- '_kb_rid'(7),(nonvar(X),nonvar(Y)),r(X,Y),q(X,Y).", pl(tr));
    assertEquals("[rid, mcl, orig, orig]", tr.tagsToString());
    TransRule copy = new TransRule(tr);
    copy.setMCL(new ModeCondLit(pq.conclusion(), new Mode("f", "b")));
    // The copy keeps tr's id and body order, and its own mode f,b turns the test on X into var(X).
    assertEquals("p(X,Y) :- '_kb_rid'(7),(var(X),nonvar(Y)),r(X,Y),q(X,Y).", pl(copy));

    // the start time may be the first argument
    TransPred z = new TransPred(new Predicate("z", 0), 2);
    z.setTag("t st", 1);
    z.setTag("t en", 2);
    // The table rule calls z_t for S and E and relates them to X0 and X1 through tCont2.
    assertEquals("z(X0,X1) :- z_t(S,E),tCont2(S,E,X0,X1).", pl(new TableRule(z)));
  }

  @Test
  public void filtersJudgeFormulas() {
    final Predicate hi = pred("holdsIn", 2);
    TemporalUtils tu = new TemporalUtils() {
      public boolean getsTArgs(Term f) { return true; }
      public boolean isTC(Term f) { return false; }
      public boolean isHI(Term f) { return hi.equals(f); }
      public boolean isHSD(Term f) { return false; }
      public boolean isHIType(Term f) { return isHI(f); }
      public Term getHITO(Literal l) { return l.arg(1); }
      public Term getHIGoal(Literal l) { return l.arg(2); }
      public void setHITO(Literal l, Term t) { }
      public Predicate getTSub() { return null; }
      public Predicate getHI() { return hi; }
      public Predicate getHSD() { return null; }
      public Predicate[] getHITypePreds() { return new Predicate[]{ hi }; }
      public boolean dependsOn(Term a, Term b) { return false; }
      public Term[] getSE(Term t) { return null; } };
    PredList vargs = new PredList();
    vargs.addPred(pred("r", 2));
    FormulaFilter[] fs = { new FilterFacts(new Term[]{ pred("v", 1) }), new FilterHoldsIn(tu),
                           new FilterFloundering(), new FilterVarArgs(vargs),
                           new FilterIfOneOf(new Term[]{ pred("u", 1) }) };
    // the judgement of each filter, in the order above
    String[][] cases = {
      {"v(a).", "12222"},
      {"s(X) :- t(X), holdsIn(I, G).", "21222"},
      {"s(X) :- t(X), not(p(X,Y)).", "22122"},
      {"s(X) :- t(X), r(X,Y).", "22212"},
      {"u(X) :- t(X).", "22221"},
      {"s(X) :- t(X), not(p(X,X)), holdsIn(I, t(X)).", "22222"}};
    // Each filter runs alone and adds one digit, 1 marking the filter that catches the case. All
    // five then run together, and only the last case, which none catches, is kept.
    for (int i = 0; i < cases.length; i++) {
      Rule r = rule(cases[i][0]);
      StringBuffer got = new StringBuffer();
      for (int j = 0; j < fs.length; j++) {
        FilterTrans ft = new FilterTrans(new FormulaFilter[]{ fs[j] });
        ft.setInput(r);
        run(ft);
        got.append(ft.getJudgement());
      }
      assertEquals(cases[i][0], cases[i][1], got.toString());
      FilterTrans all = new FilterTrans(fs);
      all.setInput(r);
      run(all);
      assertEquals(i == cases.length - 1, all.keepIt());
    }
  }

  @Test
  public void costTableOrdersSubgoalsPerCallMode() throws Exception {
    CostTableHt ct = new CostTableHt(10);
    ct.add(pred("q", 2), new ModeCondLit(null, new Mode("b", "a")), 1.0);
    ct.add(pred("q", 2), new ModeCondLit(null, new Mode("f", "a")), 8.0);
    ct.add(pred("r", 2), new ModeCondLit(null, new Mode("a", "b")), 1.0);
    ct.add(pred("r", 2), new ModeCondLit(null, new Mode("a", "f")), 8.0);
    PredCosts none = new PredCosts() {
      public double cost(Predicate p, Mode m, Literal l, VarList v) { return PredCosts.NONE; } };
    // PredCosts returns NONE for every predicate, so only the table entries are used.
    CostTrans cost = new CostTrans(1.0, 0.0, ct, none, new PrefModes1(), new DefaultCostUtils(), null, null);
    cost.setNonRecursive(rule("p(X,Y) :- q(X,Z), r(Z,Y)."));
    run(cost);
    // Two rules come out, guarded by nonvar(X) and var(X), with q first when X is bound and r
    // first when it is free.
    assertEquals("p(X,Y) :- nonvar(X),q(X,Z),r(Z,Y).\np(X,Y) :- var(X),r(Z,Y),q(X,Z).\n",
                 pl(cost.getNewRules()));
    // bb: 1+1+1; bf and fb: 1+1+8; ff: 1+8*1.3+8
    assertEquals(3.0, ct.getMaxCost(pred("p", 2), new Mode("b", "b")), 1e-9);
    assertEquals(10.0, ct.getMaxCost(pred("p", 2), new Mode("f", "b")), 1e-9);
    assertEquals(19.4, ct.getMaxCost(pred("p", 2), new Mode("f", "f")), 1e-9);
    assertTrue(ct.contains(pred("q", 2), new Mode("b", "a")));
  }

  @Test
  public void selectionStrategiesPickTheRuleToBreak() throws Exception {
    Rule r1 = rule("p(X,Y) :- q(X,Y), not(s(X)).");
    Rule r2 = rule("s(X) :- p(X,Y).");
    DGVertex p = new DGVertex(pred("p", 2)), s = new DGVertex(pred("s", 1));
    // A two-edge cycle: p depends negatively on s through r1, and s positively on p through r2.
    DGEdge[] cycle = { new DGEdge(p, s, r1, DGEdge.NEG), new DGEdge(s, p, r2, DGEdge.POS) };
    StratAction[] sas = { new FirstNegSA(), new NegAnteConcSA(), new ConcSA(new Term[]{ pred("p", 2) }),
                          new NonNegsSA(), new SingleSA() };
    // The expected pick of each strategy in order, null where breakCycle returns null.
    Formula[][] picks = { {r1}, {r2}, {r1}, null, null };
    for (int i = 0; i < sas.length; i++)
      assertArrayEquals(sas[i].name(), picks[i], sas[i].breakCycle(cycle));
    // a cycle of special rules only
    DGVertex ng0 = new DGVertex(cst.add(new NegPred("ng0", 1))), ng1 = new DGVertex(cst.add(new NegPred("ng1", 1)));
    Rule n0 = rule("ng0(X) :- ng1(X)."), n1 = rule("ng1(X) :- ng0(X).");
    Formula[] pick = new RandomSA().breakCycle(new DGEdge[]{ new DGEdge(ng0, ng1, n0, DGEdge.POS),
                                                            new DGEdge(ng1, ng0, n1, DGEdge.POS) });
    // Either rule may be chosen, so both are accepted.
    assertTrue(pick[0] == n0 || pick[0] == n1);
  }

  @Test
  public void tablingBreaksEachCycleOnce() {
    // tsetof is added to the symbol table before the rules that use it are read.
    cst.add(BuiltInPred.TSET_PRED);
    com.kb.logic.depgraph.FBDG fb = new com.kb.logic.depgraph.FBDG();
    LogicReader lr = reader("anc(X,Y) :- par(X,Z), anc(Z,Y).\nanc(X,Y) :- par(X,Y).\n"
        + "p(X,Y) :- q(X,Y).\nq(X,Y) :- r(X,Y).\nr(X,Y) :- p(X,Y), s(X).\n"
        + "u(L) :- tsetof(Y, t(Y), L).\nt(X) :- v(X).\n");
    Rule r;
    while ((r = lr.readRule()) != null) fb.add(r);
    TableTrans tt = new TableTrans(new TabledMetaPredTest() {
      public Predicate[] metaPreds() { return new Predicate[]{ BuiltInPred.TSET_PRED }; }
      public boolean isTMP(Predicate p) { return p.equals(BuiltInPred.TSET_PRED); }
      public boolean isTMPLit(Literal l) { return isTMP(l.pred()); }
      // goalLit takes tsetof's second argument, t(Y), as the goal to table.
      public Literal goalLit(Literal l) { return (Literal) l.argAt(2); } });
    tt.setDG(fb);
    run(tt);
    // anc for its self-loop, t as the goal of tsetof, one of the 3-cycle p, q, r
    ArrayList names = new ArrayList();
    Predicate[] tabled = tt.getTabled();
    for (int i = 0; i < tabled.length; i++) names.add(tabled[i].name());
    assertEquals(names.toString(), 3, names.size());
    assertTrue(names.toString(), names.contains("anc") && names.contains("t"));
    // Which of p, q and r breaks the three-cycle is not fixed, so any one is accepted.
    assertTrue(names.toString(), names.contains("p") || names.contains("q") || names.contains("r"));
  }
}

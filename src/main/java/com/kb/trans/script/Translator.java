/*
 * Runs a batch translation of a loaded knowledge base as a chain of numbered states. run() calls
 * initialize(), then loops from START: it calls trans(s), reindexes the bank if an in-place edit
 * flagged it, commits the TransAccount, and moves on with nextState(s) until DONE. Each process
 * walks the formula bank and hands formulas to a TransProc or Translet. It replaces, adds or
 * deletes formulas only through fbAdd, fbDel and fbUpdate, which record every change by formula id
 * in the TransAccount. The state shared across processes is the symbol table, the bank (also the
 * dependency graph), pred2edb, dyn_edbs, edb2en and one name counter for generated preds. Several
 * states open Swing windows and block the translation thread on this object's monitor until a
 * done_ flag is set.
 */
package com.kb.trans.script;

import com.kb.graph.DFS;
import com.kb.graph.Edge;
import com.kb.graph.LoopException;
import com.kb.graph.LoopTA;
import com.kb.graph.Vertex;
import com.kb.gui.KBIFrame;
import com.kb.logic.CNF;
import com.kb.logic.ConstSymbol;
import com.kb.logic.Formula;
import com.kb.logic.Function;
import com.kb.logic.Literal;
import com.kb.logic.Num;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.Term;
import com.kb.logic.Type;
import com.kb.logic.depgraph.ConnDisplay;
import com.kb.logic.depgraph.Connected;
import com.kb.logic.depgraph.DependencyGraph;
import com.kb.logic.depgraph.FBDG;
import com.kb.logic.depgraph.StratDisplay;
import com.kb.logic.depgraph.StratUpdate;
import com.kb.logic.depgraph.Stratify;
import com.kb.logic.gui.FormulaDList;
import com.kb.logic.util.AdjListTypeHier;
import com.kb.logic.util.ConstSymbolTable;
import com.kb.logic.util.FormulaBank;
import com.kb.logic.util.FormulaEnum;
import com.kb.logic.util.FormulaList;
import com.kb.logic.util.IsaTable;
import com.kb.logic.util.MetaCallUtils;
import com.kb.logic.util.Mode;
import com.kb.logic.util.PredList;
import com.kb.logic.util.TermList;
import com.kb.logic.util.TypeHierarchy;
import com.kb.trans.BuiltIn;
import com.kb.trans.BuiltInFunction;
import com.kb.trans.BuiltInPred;
import com.kb.trans.DynamicDir;
import com.kb.trans.ChoosingRule;
import com.kb.trans.EDBPred;
import com.kb.trans.FilterOutException;
import com.kb.trans.KBCHPred;
import com.kb.trans.NoMappingException;
import com.kb.trans.NonLitException;
import com.kb.trans.UserRemovedException;
import com.kb.trans.ENPred;
import com.kb.trans.TransType;
import com.kb.trans.ExistsPred;
import com.kb.trans.ICPred;
import com.kb.trans.ICRule;
import com.kb.trans.KBEDBPred;
import com.kb.trans.ModeCondLit;
import com.kb.trans.NegPred;
import com.kb.trans.NegRule;
import com.kb.trans.PopRule;
import com.kb.trans.SchemaPred;
import com.kb.trans.TBasePred;
import com.kb.trans.TableDir;
import com.kb.trans.TransError;
import com.kb.trans.TransException;
import com.kb.trans.TransPred;
import com.kb.trans.TransRule;
import com.kb.trans.UnlessPred;
import com.kb.trans.gui.DGFLD_IC;
import com.kb.trans.gui.EDBCostList;
import com.kb.trans.gui.EDBCostListPanel;
import com.kb.trans.gui.PopRuleReview;
import com.kb.trans.proc.AIDTrans;
import com.kb.trans.proc.AssertedTrans;
import com.kb.trans.proc.ChooseTrans;
import com.kb.trans.proc.FillTypeGaps;
import com.kb.trans.proc.Formula2Pred;
import com.kb.trans.proc.FunctionTrans;
import com.kb.trans.proc.RuleIDTrans;
import com.kb.trans.proc.CNF2Rules;
import com.kb.trans.proc.EDBTrans;
import com.kb.trans.proc.EvalFnTrans;
import com.kb.trans.proc.FilterTrans;
import com.kb.trans.FlounderingException;
import com.kb.trans.proc.ListTrans;
import com.kb.trans.proc.NegTrans;
import com.kb.trans.proc.SchemaTrans;
import com.kb.trans.proc.SingletonTrans;
import com.kb.trans.proc.SysPredTrans;
import com.kb.trans.proc.Temporal;
import com.kb.trans.proc.TransProc;
import com.kb.trans.proc.VarArityTrans;
import com.kb.trans.util.AIDGen_OneUp;
import com.kb.trans.util.CostTableHt;
import com.kb.trans.util.DefaultCostUtils;
import com.kb.trans.util.EDBCost;
import com.kb.trans.util.AIDTLet_Skip;
import com.kb.trans.util.AIDTLet_SkipAll;
import com.kb.trans.util.AIDTranslet;
import com.kb.trans.util.DefaultMetaCallUtils;
import com.kb.trans.util.EDBTranslet;
import com.kb.trans.util.ENPredGenerator;
import com.kb.trans.util.ExistsPredGenerator;
import com.kb.trans.util.FunctorGenerator;
import com.kb.trans.util.FunctorTest;
import com.kb.trans.util.PredTest;
import com.kb.trans.util.KBEDBPredGenerator;
import com.kb.trans.util.FirstNegSA;
import com.kb.trans.util.ICPredGenerator;
import com.kb.trans.util.LayerPredGen_OneUp;
import com.kb.trans.util.LayerPredGenerator;
import com.kb.trans.util.NegAnteConcSA;
import com.kb.trans.util.NegPredGenerator;
import com.kb.trans.util.SchemaPredGenerator;
import com.kb.trans.util.SiftingSA;
import com.kb.trans.util.SkolemUtils;
import com.kb.trans.util.SysPredUtil;
import com.kb.trans.util.TBasePredGenerator;
import com.kb.trans.util.TNotNSG;
import com.kb.trans.util.TabledMetaPredTest;
import com.kb.trans.util.TemporalUtils;
import com.kb.trans.util.TransAccount;
import com.kb.trans.util.TransHt;
import com.kb.trans.util.TransMap;
import com.kb.trans.util.TransPredGenerator;
import com.kb.trans.util.VarArityTranslet;
import com.kb.logic.Expression;
import com.kb.util.io.Misc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** The batch translator: a numbered state automaton whose states each
 * run one translation process (mostly through a Translet or TransProc)
 * on the formula bank.  run() goes from START to DONE through nextState;
 * subclasses add states (OMS from 300 on) and re-route the base ones. <p>
 *
 * Files written to the output dir: the type hierarchy (th.P), the
 * signatures (sigs.P), the signature ICs (sigic.P), the dependencies
 * (deps.P), the rules and directives of the bank (rules.P), its ICs
 * (ics.P) and the loader (ddb.P).  The log goes to trans.log in the temp dir. */
public abstract class Translator implements Runnable, Serializable {

    // states; states below 300 are the base translator's

    protected static final int DONE       = 1;
    /**
     * START and LOAD share the value 2, so the `case LOAD` branches of nextState and trans also
     * handle the first state.
     */
    protected static final int START      = 2;
    protected static final int LOAD       = 2;
    /**
     * The numbers only identify states; nextState alone fixes their order. For example TYPEGAPS
     * (4) runs after POPRULES (23), and FUNCTIONS (5) runs after NEGS (25). No base state uses 9
     * to 13, 34, 36, 38, 39, 41 or 42.
     */
    protected static final int TYPEHIER   = 3;
    protected static final int TYPEGAPS   = 4;
    protected static final int FUNCTIONS  = 5;
    protected static final int ASSERTED   = 6;
    protected static final int METAFACTS  = 7;
    protected static final int CHOOSE     = 8;
    protected static final int FUNCTARGS  = 14;
    protected static final int FILTER1    = 15;
    protected static final int SYSPREDS   = 16;
    protected static final int VARARITY   = 17;
    protected static final int LISTS      = 18;
    protected static final int SKOLEMS    = 19;
    protected static final int SCHEMAS    = 20;
    protected static final int CONNS      = 21;
    protected static final int CNF2RULES  = 22;
    protected static final int POPRULES   = 23;
    protected static final int STRATIFY   = 24;
    protected static final int NEGS       = 25;
    protected static final int EDB        = 26;
    protected static final int EVALFN     = 27;
    protected static final int ISAEDB     = 28;
    protected static final int AID        = 29;
    protected static final int POSREC     = 30;
    protected static final int TABLING    = 31;
    protected static final int TEMPORAL   = 32;
    protected static final int DEPS       = 33;
    protected static final int SIGS       = 35;
    protected static final int SIGIC      = 37;
    protected static final int DIFF       = 40;
    protected static final int COST       = 43;
    protected static final int SINGLETONS = 44;
    protected static final int OUTPUT     = 45;
    protected static final int RULEIDS    = 46;

    /**
     * Every generated pred is added to this table. initialize() clears it on a second run and then
     * puts fid and cid back.
     */
    ConstSymbolTable the_cst;
    /**
     * One object serves as both the formula bank and its dependency graph (getFB and getDG return
     * it), so every bank edit also changes the graph that stratify, functions and cost read.
     */
    private final FBDG the_fb;
    private final TypeHierarchy the_th;
    private final IsaTable the_it;
    /**
     * Records for each formula id the ids it came from and the message of the change. run commits
     * it after every state, and initialize replaces it on a second run.
     */
    private TransAccount the_ta;
    /**
     * Null until initialize(); after that it is either trans.log in the log dir or sys_pw.
     */
    private transient PrintWriter the_pw;
    private File out_dir, temp_dir;
    /**
     * loaded lets load() skip reading the KB. translated is set when run starts, so the next
     * initialize() wipes the bank and both flags; validateTH relies on this pair.
     */
    private boolean loaded = false, translated = false;

    // set by the GUI windows the translation thread waits on
    boolean done_pop_review, done_strating, done_ecs, done_pretab, done_conn_disp;

    /**
     * fp_map holds pred to int[] argument positions (see add_to_fp_map). va_map, evp_map and
     * evf_map are filled by the make_ hooks during load.
     */
    protected TransMap fp_map, p2t_map, va_map, evp_map, evf_map;
    protected TransMap tu_tcs, tu_skips;
    protected SysPredUtil[] the_spus;
    protected SkolemUtils the_su;
    protected TemporalUtils the_tu;
    protected MetaCallUtils the_mcu;
    /**
     * Cleared at the start of every run by initialize().
     */
    protected final PredList aid_skipped_redb = new PredList();

    /**
     * Null until the edb state runs. After that it maps each source pred to its EDB version, and
     * isaEDB, aid and temporal rewrite its values to the preds that replace those versions.
     * isNoDefPred and sigs read it.
     */
    private TransMap pred2edb;
    /**
     * The preds that currently have a DynamicDir in the bank, each mapped to itself; aid and
     * temporal move an entry to the pred that replaces it.
     */
    private TransHt dyn_edbs = new TransHt();
    /**
     * EDB pred to EN pred, filled by enpg while temporal runs and passed to TLetSigs and
     * TLetSigIC.
     */
    private final TransHt edb2en = new TransHt();
    private final PredList sigic_preds = new PredList();
    private LayerPredGenerator the_lpg;
    /**
     * Scratch bank that the population-rule review writes its ICs into; it is cleared before each
     * review.
     */
    private final FormulaBank ic_bank = new FormulaBank();

    /**
     * build_cst is called from this constructor, before a subclass's own field initializers have
     * run, and before the_fb exists. A subclass's build_cst therefore cannot use its own
     * initialized fields or getFB(). The fields of this class that have initializers, such as the
     * generators, are already set here.
     */
    public Translator() {
	the_cst = build_cst(0, 0, 0);
	add_id_functs();
	the_fb = new FBDG();
	the_th = new AdjListTypeHier();
	the_it = new IsaTable(the_th);
	the_ta = new TransAccount(1000);
    }

    /** fid(N) and cid(N) name the formulas and clauses of the bank. */
    private void add_id_functs() {
	// fid/1 and cid/1 are excluded from the function terms that functions() works on. initialize()
	// adds them again after clearing the table.
	the_cst.add(new Function("fid", 1));
	the_cst.add(new Function("cid", 1));
    }

    //*** hooks ***

    protected abstract ConstSymbolTable build_cst(int aidprefix, int cidmin, int cidmax);
    public abstract void loadTH();
    public abstract void loadPF(boolean progressMeter);
    public abstract void loadFBAndIT();
    public abstract Predicate getGenericIsa();
    public abstract Predicate getOneStepIsa();
    public abstract TransMap getIsaPreds();
    public abstract Predicate[] getHoldsInTypePreds();
    public abstract Predicate getTSubPred();
    public abstract Predicate getEvPred();
    public abstract Predicate getAbPred();
    public abstract Predicate getEDBFormPred();
    public abstract void idFunctionalPreds();
    public abstract boolean isFormId(Object o);
    public abstract boolean isSysDefPred(Predicate p);
    public abstract boolean isSigIC(Formula f, TransMap edb2sigIC);
    protected abstract void build_metafact_map(TransMap map);
    protected abstract void make_spus();
    protected abstract void make_va_map();
    protected abstract VarArityTranslet[] build_va_tlets();
    protected abstract void make_su();
    protected abstract void make_evp_map();
    protected abstract void make_evf_map();
    protected abstract String getEvalPredDefsFileName();
    protected abstract String getEvalFunDefsFileName();
    protected abstract void build_type_gaps_list(TermList terms);
    protected abstract void build_edb_tlets(ArrayList result);
    protected abstract void build_aid_tlets(ArrayList result);
    protected abstract TransMap make_aid_skips();
    protected abstract void make_tu();
    protected abstract PredList get_edbs();
    protected abstract BuiltInPred[] get_predef_preds();
    protected abstract BuiltInFunction[] get_predef_functs();
    protected abstract void genXSBHook();
    protected abstract void loaderHook(PrintWriter pw);
    public abstract Term[] getExpectedRoots();
    public abstract Predicate getSupPred();
    public abstract Predicate getSupTCPred();
    public abstract Predicate getSupLTEPred();
    public abstract Predicate getEqPred();
    public abstract Predicate getDiffPred();
    public abstract TransMap getTBPs();
    public abstract TransMap getSBPs();

    /** 0: only negative cycles are broken, 1: every cycle (Stratify). */
    public int getStratificationType() { return Stratify.NEG_CYCLE; }

    /**
     * Adds whichever of sup, supTC and supLTE the subclass defines. tabling uses the list to skip
     * preds and sigs passes it to TLetSigs; an override can extend it.
     */
    protected void build_skiptabled_list(PredList result) {
	Predicate p;
	if ((p = getSupPred()) != null) result.addPred(p);
	if ((p = getSupTCPred()) != null) result.addPred(p);
	if ((p = getSupLTEPred()) != null) result.addPred(p);
    }

    /**
     * These default to no filters, so filter1 deletes nothing and CNF2Rules gets no extra filters
     * unless a subclass adds some.
     */
    protected void build_filter1_filters(ArrayList result) { }
    protected void build_filter1_symbols(ArrayList result) { }
    protected void build_cnf2rules_filters(ArrayList result) { }
    protected void build_cnf2rules_ic_filters(ArrayList result) { }

    //*** accessors ***

    public ConstSymbolTable getCST() { return the_cst; }
    /**
     * getFB and getDG return the same FBDG.
     */
    public FormulaBank getFB() { return the_fb; }
    public DependencyGraph getDG() { return the_fb; }
    public IsaTable getIT() { return the_it; }
    public TypeHierarchy getTH() { return the_th; }
    public TransAccount getTA() { return the_ta; }
    /**
     * Calls make_tu on first use; that hook is expected to set the_tu. temporal() calls make_tu
     * again on its own.
     */
    public TemporalUtils getTU() {
	if (the_tu == null) make_tu();
	return the_tu;
    }
    public PrintWriter getPW() { return the_pw; }
    public File getOutputDir() { return out_dir; }
    /**
     * With a null output dir, out_file writes into the current directory and the log falls back to
     * the temp dir or standard output.
     */
    public void setOutputDir(String dir) { out_dir = (dir == null) ? null : new File(dir); }
    public void setTempDir(String dir) { temp_dir = (dir == null) ? null : new File(dir); }
    public TransMap getPred2EDB() { return pred2edb; }
    public PredList getSigICPredList() { return sigic_preds; }

    /**
     * Created on first call and then reused, so every layer pred comes from this one
     * LayerPredGen_OneUp.
     */
    public LayerPredGenerator getLPG() {
	if (the_lpg == null) the_lpg = new LayerPredGen_OneUp(the_cst);
	return the_lpg;
    }

    /**
     * Each call returns a new generator. Each TBasePred is named after its source with "_tb"
     * appended (pred emp gives emp_tb) and is added to the symbol table.
     */
    public TBasePredGenerator getTBPG() {
	return new TBasePredGenerator() {
		public TBasePred genTBP(Predicate from_p) {
		    TBasePred p = new TBasePred(from_p.name() + "_tb", from_p);
		    the_cst.add(p);
		    return p;
		}
	    };
    }

    /** The binary isa preds whose facts are stored, keyed by pred. */
    public Map getIsaEDBPreds() {
	// Keeps only isa keys that are binary Predicates and are the conclusion functor of at least
	// one formula in the bank. Each kept pred maps to itself; for example, a unary isa pred is
	// dropped.
	TransMap isas = getIsaPreds();
	TransHt result = new TransHt();
	for (Iterator i = isas.keySet().iterator(); i.hasNext(); ) {
	    Object p = i.next();
	    if (p instanceof Predicate && ((Predicate) p).arity() == 2 &&
		getFB().formsWithCF((Term) p).more())
		result.put(p, p);
	}
	return result;
    }

    /**
     * Goes to standard output and also to the log when one is open.
     */
    public void warn(String msg) {
	System.out.println("WARNING: " + msg);
	if (the_pw != null) the_pw.println("WARNING: " + msg);
    }

    protected void print_forms(FormulaBank fb) { print_forms(fb, false); }

    /**
     * Does nothing without a log. Otherwise it writes the bank size and then each formula,
     * prefixed by its id when with_ids is set.
     */
    protected void print_forms(FormulaBank fb, boolean with_ids) {
	if (the_pw == null) return;
	the_pw.println("--- formulas: " + fb.size());
	for (Enumeration e = fb.formulaIds(); e.hasMoreElements(); ) {
	    Object id = e.nextElement();
	    Formula f = fb.formulaForId(id);
	    if (with_ids) the_pw.print(id + ": ");
	    the_pw.println(f);
	}
	the_pw.flush();
    }

    protected void print_account() { getTA().printAccount(getPW()); }

    //*** the bank and its account ***

    public Serializable newFID() { return new Integer(++fid_cnt); }
    private int fid_cnt = 0;

    public Serializable fbAdd(Formula f, String msg) {
	return fbAdd(f, (Serializable) null, msg);
    }

    public Serializable fbAdd(Formula f, Serializable dat, String msg) {
	return fbAdd(f, dat, msg, getFB());
    }

    /**
     * With no origins the account gets one bare entry for the new id; otherwise there is one entry
     * per origin. For example, dat = {a, b} records a→id and b→id under msg.
     */
    public Serializable fbAdd(Formula f, Serializable[] dat, String msg) {
	Serializable id = getFB().add(f, newFID());
	if (dat == null || dat.length == 0) getTA().add(id, msg);
	for (int i = 0; dat != null && i < dat.length; i++)
	    getTA().add(dat[i], id, msg);
	return id;
    }

    /**
     * Adds to the given bank. A null dat gives a bare account entry; otherwise the entry links dat
     * to the new id.
     */
    public Serializable fbAdd(Formula f, Serializable dat, String msg, FormulaBank fb) {
	Serializable id = fb.add(f, newFID());
	if (dat == null) getTA().add(id, msg);
	else getTA().add(dat, id, msg);
	return id;
    }

    /**
     * Same as the four-argument form, but also links a second origin dat_a to the new id when it
     * is not null.
     */
    public Serializable fbAdd(Formula f, Serializable dat, Serializable dat_a, String msg, FormulaBank fb) {
	Serializable id = fbAdd(f, dat, msg, fb);
	if (dat_a != null) getTA().add(dat_a, id, msg);
	return id;
    }

    /**
     * Finds the id by the bank's own lookup. An absent formula returns null and leaves the account
     * untouched. Callers such as cnf2Rules and metaFacts use the returned id to link the formulas
     * that replace f.
     */
    public Serializable fbDel(Formula f, String msg) {
	Serializable id = getFB().getId(f);
	if (id == null) return null;
	getFB().deleteFID(id);
	getTA().deletionEntry(id, msg);
	return id;
    }

    /**
     * Always works on the translator's own bank, with the message "update".
     */
    public void fbUpdate(Formula oldf, Formula newf) {
	fbUpdate(getFB(), oldf, newf, "update");
    }

    public void fbUpdate(FormulaBank fb, Formula oldf, Formula newf, String msg) {
	// When oldf and newf are the same object, the formula was changed in place and a hashed lookup
	// may miss it, so id_of searches by identity. If no id is found, newf goes in as a new formula
	// through fbAdd(newf, msg).
	Serializable id = (oldf == newf) ? id_of(fb, oldf) : fb.getId(oldf);
	if (id == null) { fbAdd(newf, msg); return; }
	// An in-place change keeps its id and gets no account entry; it only flags the bank for
	// reindexing after the current state.
	if (oldf == newf) {
	    // changed in place: its hash changed too, the bank is
	    // indexed anew at the end of the state
	    reindex_needed = true;
	    return;
	}
	// A real replacement gets a fresh id. The account first links the old id to the new one and
	// then records the old id's deletion.
	fb.deleteFID(id);
	Serializable nid = fb.add(newf, newFID());
	getTA().add(id, nid, msg);
	getTA().deletionEntry(id, msg);
    }

    /**
     * Set by in-place updates; run() checks it after each state, and reindex_fb clears it.
     */
    private boolean reindex_needed = false;

    /** Adds the formulas of the bank anew under their ids. */
    private void reindex_fb() {
	// The ids and formulas are collected before clear() because clearing empties the enumeration.
	// Re-adding under the same ids keeps the account valid while the index is rebuilt from the
	// formulas' current contents.
	ArrayList ids = new ArrayList(), forms = new ArrayList();
	for (Enumeration e = the_fb.formulaIds(); e.hasMoreElements(); ) {
	    Object id = e.nextElement();
	    ids.add(id);
	    forms.add(the_fb.formulaForId(id));
	}
	the_fb.clear();
	for (int i = 0; i < ids.size(); i++)
	    the_fb.add((Formula) forms.get(i), (Serializable) ids.get(i));
	reindex_needed = false;
    }

    /** The id of f, found by identity: f may have changed since it was added. */
    private Serializable id_of(FormulaBank fb, Formula f) {
	for (Enumeration e = fb.formulaIds(); e.hasMoreElements(); ) {
	    Object id = e.nextElement();
	    if (fb.formulaForId(id) == f) return (Serializable) id;
	}
	return null;
    }

    public Object[] resultingIds(Object id) { return getTA().resultingFIDs(id); }

    //*** queries ***

    /** EDB preds stored dynamically (given a dynamic directive). */
    public boolean isDynEDB(Term t) {
	return (t instanceof EDBPred || t instanceof KBEDBPred) &&
	    dyn_edbs.containsKey(t);
    }

    /** Preds that need no defining rules. */
    public boolean isNoDefPred(Predicate p) {
	// Built-ins, both EDB kinds and system-defined preds always qualify. Evaluable preds (evp_map
	// keys) qualify once load has run, and preds with an EDB version qualify only after the edb
	// state has set pred2edb.
	if (p instanceof BuiltIn || p instanceof EDBPred ||
	    p instanceof KBEDBPred || isSysDefPred(p))
	    return true;
	if (evp_map != null && evp_map.containsKey(p)) return true;
	return pred2edb != null && pred2edb.containsKey(p);
    }

    /** A cycle of the type hierarchy, or null. */
    public Edge[] thCycle() {
	// Starts a depth-first search from every vertex not yet visited (white). LoopTA ends the
	// search with a LoopException on the first cycle, and that cycle's edges are returned; null
	// means no cycle was met.
	DFS dfs = new DFS(getTH());
	dfs.setTraverseAction(new LoopTA(dfs));
	try {
	    for (Enumeration e = getTH().vertices(); e.hasMoreElements(); ) {
		Vertex v = (Vertex) e.nextElement();
		if (dfs.isWhite(v)) dfs.traverseReachable(v);
	    }
	} catch (LoopException le) {
	    return le.loop;
	}
	return null;
    }

    //*** edits ***

    /** Puts rule r back into the bank as an integrity constraint. */
    public void addAsIC(Rule r) {
	// The IC's pred comes from icpg, so its name draws on the same counter as every other
	// generated pred.
	fbDel(r, "made IC");
	fbAdd(new ICRule(icpg, r), "IC from rule");
    }

    /** Drops the symbol from the CST and every formula using it. */
    public void removeCS(Predicate p) {
	// Deletes every formula that uses p before removing p itself from the table.
	FormulaEnum fe = getFB().formsWithCS(p);
	while (fe.more())
	    fbDel(fe.nextFormula(), "removing " + p.descString());
	getCST().remove(p);
    }

    /**
     * fp_map must already be set. A new pred gets a one-element array; an existing array is copied
     * one element longer, so old {1} with argPos 3 becomes {1, 3}.
     */
    protected void add_to_fp_map(Term pred, int argPos) {
	Object old = fp_map.get(pred);
	int[] pos;
	if (old == null) pos = new int[] { argPos };
	else {
	    int[] o = (int[]) old;
	    pos = new int[o.length + 1];
	    System.arraycopy(o, 0, pos, 0, o.length);
	    pos[o.length] = argPos;
	}
	fp_map.put(pred, pos);
    }

    /** Re-resolves the keys and values of the map to the CST's
     * current symbols of the same name and arity. */
    protected void updateMap(TransMap map) {
	// The keys are copied first because the loop removes and re-puts entries. Each entry is put
	// back under current(key) with value current(val).
	Object[] keys = map.keySet().toArray();
	for (int i = 0; i < keys.length; i++) {
	    Object val = map.remove(keys[i]);
	    map.put(current(keys[i]), current(val));
	}
    }

    /**
     * Non-preds and built-ins are returned as they are. A pred is swapped for the table's pred of
     * the same name and arity, and is kept when the table has none.
     */
    private Object current(Object o) {
	if (!(o instanceof Predicate) || o instanceof BuiltIn) return o;
	Predicate p = (Predicate) o;
	Predicate c = getCST().getPred(p.name(), p.arity());
	return (c != null) ? c : o;
    }

    /**
     * Default meta-call utilities; load() installs them on the bank after the subclass maps are
     * built.
     */
    protected void build_mcu() { the_mcu = new DefaultMetaCallUtils(); }

    //*** generators ***

    private final NegPredGenerator npg = new NegPredGenerator() {
	    public ConstSymbol generate(int n) { return genNP(n); }
	    public NegPred genNP(int n) {
		NegPred p = new NegPred("_kbng" + (++gen_cnt), n);
		the_cst.add(p);
		return p;
	    }
	};

    /**
     * Used by addAsIC, CNF2Rules and the population-rule review, so all ICs take names from the
     * shared counter.
     */
    private final ICPredGenerator icpg = new ICPredGenerator() {
	    public ConstSymbol generate(int n) { return genICP(n); }
	    public ICPred genICP(int n) {
		ICPred p = new ICPred("_kbic" + (++gen_cnt), n);
		the_cst.add(p);
		return p;
	    }
	};

    /**
     * Handed to TLetSkolems in the SKOLEMS state.
     */
    private final ExistsPredGenerator epg = new ExistsPredGenerator() {
	    public ConstSymbol generate(int n) { return genEP(n); }
	    public ExistsPred genEP(int n) {
		ExistsPred p = new ExistsPred("_kbex" + (++gen_cnt), n);
		the_cst.add(p);
		return p;
	    }
	};

    /**
     * Used by SchemaTrans in schemas().
     */
    private final SchemaPredGenerator spg = new SchemaPredGenerator() {
	    public ConstSymbol generate(int n) { return genSP(n); }
	    public SchemaPred genSP(int n) {
		SchemaPred p = new SchemaPred("_kbsch" + (++gen_cnt), n);
		the_cst.add(p);
		return p;
	    }
	};

    /**
     * Handed to TLetConns in the CONNS state. The first form gives the new pred the source pred's
     * arity.
     */
    private final TransPredGenerator tpg = new TransPredGenerator() {
	    public TransPred genTP(Predicate p) {
		TransPred tp = new TransPred(p, "_kbconn" + (++gen_cnt), p.arity());
		the_cst.add(tp);
		return tp;
	    }
	    public TransPred genTP(int pos, Expression e) {
		TransPred tp = new TransPred("_kbconn" + (++gen_cnt), pos);
		the_cst.add(tp);
		return tp;
	    }
	};

    /** The EN pred of an EDB pred holds the end time of its assertions;
     * it is dynamic, with no facts until an assertion ends. */
    private final ENPredGenerator enpg = new ENPredGenerator() {
	    public ENPred genENPred(EDBPred p) {
		String n = p.name();
		// Strips a trailing "_EDB" before prefixing: emp_EDB gives _kben_emp, while a name without
		// that suffix is kept whole. edb2en records every call. The pred and its DynamicDir are
		// added only when no binary pred of that name exists yet, so EDB preds that reduce to one
		// name share one EN pred.
		ENPred enp = new ENPred("_kben_" + (n.endsWith("_EDB") ? n.substring(0, n.length() - 4) : n));
		edb2en.put(p, enp);
		if (the_cst.getPred(enp.name(), 2) == null) {
		    the_cst.add(enp);
		    fbAdd(new DynamicDir(enp), "en pred");
		}
		return enp;
	    }
	};

    /** A KBEDB pred stands for an EDB subgoal of a rule with the
     * assertion's start and end times. */
    private final KBEDBPredGenerator kbeg = new KBEDBPredGenerator() {
	    public KBEDBPred genKBEDBPred(Predicate p) {
		// Two time places are added at the end: p/3 becomes _kbedbN/5, with the start tag and type
		// on place 4 and the end tag and type on place 5.
		int n = p.arity() + 2;
		KBEDBPred kp = new KBEDBPred("_kbedb" + (++gen_cnt), n, p);
		kp.setTag(Temporal.ST_TAG, n - 1);
		kp.setTag(Temporal.EN_TAG, n);
		kp.setType(TransType.ST_TIME, n - 1);
		kp.setType(TransType.EN_TIME, n);
		the_cst.add(kp);
		return kp;
	    }
	};

    /**
     * Only tset and tbag are meta preds here. goalLit returns the literal's second argument when
     * that argument is a Literal, and null otherwise.
     */
    private final TabledMetaPredTest tmpt = new TabledMetaPredTest() {
	    private final Predicate[] metas = { BuiltInPred.TSET_PRED, BuiltInPred.TBAG_PRED };
	    public Predicate[] metaPreds() { return metas; }
	    public boolean isTMP(Predicate p) {
		for (int i = 0; i < metas.length; i++)
		    if (metas[i].equals(p)) return true;
		return false;
	    }
	    public boolean isTMPLit(Literal l) { return isTMP((Predicate) l.functor()); }
	    public Literal goalLit(Literal l) {
		Term g = l.argAt(2);
		return (g instanceof Literal) ? (Literal) g : null;
	    }
	};

    private int gen_cnt = 0;

    //*** driving ***

    /** Runs the automaton from START to DONE. */
    public void run() {
	// initialize() runs on every call. translated is set before the loop, so a later run or
	// validateTH starts from a fresh bank. Any Throwable, including a TransError for an unknown
	// state, ends the run with a stack trace and a warning, and the log is flushed in every case.
	try {
	    initialize();
	    translated = true;
	    // The loop ends only when nextState returns DONE, so an override that re-routes states
	    // must reach DONE or throw.
	    for (int s = START; s != DONE; s = nextState(s)) {
		System.out.println("state " + s);
		trans(s);
		if (reindex_needed) reindex_fb();
		getTA().commit();
		if (the_pw != null) the_pw.flush();
	    }
	    System.out.println("translation done.");
	    if (the_pw != null) the_pw.println("\nDONE");
	} catch (Throwable t) {
	    t.printStackTrace();
	    warn("translation failed: " + t);
	} finally {
	    if (the_pw != null) the_pw.flush();
	}
    }

    protected void initialize() {
	// The log goes to the temp dir, else the output dir, else standard output. A log file from an
	// earlier run is closed, while sys_pw is never closed.
	File logdir = (temp_dir != null) ? temp_dir : out_dir;
	if (the_pw != null && the_pw != sys_pw) Misc.close(the_pw);
	if (logdir != null) {
	    logdir.mkdirs();
	    the_pw = Misc.openPW(new File(logdir, "trans.log"));
	} else the_pw = sys_pw;
	if (out_dir != null) out_dir.mkdirs();
	// This is how a validated bank survives: validateTH runs initialize while translated is false
	// and then load sets loaded. The following run's initialize skips this block, and load() only
	// begins and ends, so the validated bank is translated.
	if (translated) {
	    // a second run starts from a fresh bank; one validated is kept
	    the_fb.clear();
	    the_cst.clear();
	    add_id_functs();
	    the_it.clear();
	    the_ta = new TransAccount(1000);
	    loaded = translated = false;
	    fid_cnt = 0;
	}
	// These are per-run and cleared even when the bank is kept.
	pred2edb = null;
	dyn_edbs.clear();
	edb2en.clear();
	sigic_preds.clear();
	aid_skipped_redb.clear();
    }

    /**
     * Autoflushing writer on standard output, used as the log when no directory is set.
     */
    private final transient PrintWriter sys_pw = new PrintWriter(System.out, true);

    /** The state following stateNum. */
    protected int nextState(int s) {
	// The base chain goes from LOAD to OUTPUT and then DONE. Subclasses override this to insert or
	// skip states, and any state not listed throws TransError, which run() reports as a failed
	// translation.
	switch (s) {
	case LOAD:       return TYPEHIER;
	case TYPEHIER:   return FUNCTARGS;
	case FUNCTARGS:  return FILTER1;
	case FILTER1:    return SYSPREDS;
	case SYSPREDS:   return VARARITY;
	case VARARITY:   return LISTS;
	case LISTS:      return SKOLEMS;
	case SKOLEMS:    return SCHEMAS;
	case SCHEMAS:    return CONNS;
	case CONNS:      return CNF2RULES;
	case CNF2RULES:  return POPRULES;
	case POPRULES:   return TYPEGAPS;
	case TYPEGAPS:   return STRATIFY;
	case STRATIFY:   return NEGS;
	case NEGS:       return FUNCTIONS;
	case FUNCTIONS:  return CHOOSE;
	case CHOOSE:     return EDB;
	case EDB:        return ASSERTED;
	case ASSERTED:   return METAFACTS;
	case METAFACTS:  return EVALFN;
	case EVALFN:     return ISAEDB;
	case ISAEDB:     return AID;
	case AID:        return TEMPORAL;
	case TEMPORAL:   return POSREC;
	case POSREC:     return TABLING;
	case TABLING:    return DIFF;
	case DIFF:       return SIGS;
	case SIGS:       return SIGIC;
	case SIGIC:      return DEPS;
	case DEPS:       return SINGLETONS;
	case SINGLETONS: return COST;
	case COST:       return RULEIDS;
	case RULEIDS:    return OUTPUT;
	case OUTPUT:     return DONE;
	}
	throw new TransError("no state after " + s);
    }

    /** Runs the process of state s. */
    protected void trans(int s) throws Throwable {
	// Most states call a process method below. SKOLEMS, CONNS, POSREC and DEPS run a Translet
	// through process(), and DEPS writes deps.P.
	switch (s) {
	case LOAD:       load(); return;
	case TYPEHIER:   typeHier(); return;
	case FUNCTARGS:  idFunctionalPreds(); return;
	case FILTER1:    filter1(); return;
	case SYSPREDS:   sysPreds(); return;
	case VARARITY:   varArity(); return;
	case LISTS:      lists(); return;
	case SKOLEMS:    process("skolems", new TLetSkolems(this, the_su, epg)); return;
	case SCHEMAS:    schemas(); return;
	case CONNS:      process("conns", new TLetConns(this, tpg)); return;
	case CNF2RULES:  cnf2Rules(); return;
	case POPRULES:   popRules(); return;
	case TYPEGAPS:   typeGaps(); return;
	case FUNCTIONS:  functions(); return;
	case CHOOSE:     choose(); return;
	case ASSERTED:   asserted(); return;
	case METAFACTS:  metaFacts(); return;
	case RULEIDS:    ruleIds(); return;
	case STRATIFY:   stratify(); return;
	case NEGS:       negs(); return;
	case EDB:        edb(); return;
	case EVALFN:     evalFns(); return;
	case ISAEDB:     isaEDB(); return;
	case AID:        aid(); return;
	case TEMPORAL:   temporal(); return;
	case POSREC:     process("positive recursion", new TLetPosRec(this)); return;
	case TABLING:    tabling(); return;
	case DIFF:       diff(); return;
	case SIGS:       sigs(); return;
	case SIGIC:      sigICs(); return;
	case DEPS:       process("dependencies", new TLetDeps(this, out_file("deps.P"))); return;
	case SINGLETONS: singletons(); return;
	case COST:       cost(); return;
	case OUTPUT:     generateXSBFiles(); return;
	}
	throw new TransError("unknown state " + s);
    }

    /**
     * Returns true or throws, so callers ignore the result. On failure it rethrows the processor's
     * Throwable, or a TransError when the processor recorded none.
     */
    protected boolean do_trans(TransProc tp) throws Throwable {
	if (!tp.translate()) {
	    Throwable thrown = tp.getThrown();
	    if (thrown == null) throw new TransError("failed, nothing thrown.");
	    throw thrown;
	}
	return true;
    }

    /** Runs TLetValidate (loading the KB first if need be); what it
     * changes in the bank is translated next. */
    public boolean validateTH() throws Throwable {
	// Loads only when nothing is loaded or a run has already used the bank. What TLetValidate
	// changes stays in the bank for the next run() (see initialize).
	if (!loaded || translated) {
	    initialize();
	    load();
	}
	TLetValidate tv = new TLetValidate(this);
	tv.trans();
	return tv.succeeded();
    }

    //*** the processes ***

    private void begin(String name) {
	// Marks each process in standard output and in the log.
	System.out.println(name + " ...");
	if (the_pw != null) the_pw.println("\nPROCESS: " + name);
    }

    /**
     * Commits the account (run() commits again after the state) and dumps the whole bank to the
     * log, so the log grows by one bank listing per process.
     */
    private void end() {
	getTA().commit();
	if (the_pw != null) the_pw.flush();
	print_forms(getFB());
    }

    private void process(String name, Translet tl) throws Throwable {
	begin(name);
	tl.trans();
	end();
    }

    /**
     * A null output dir means the current directory.
     */
    private File out_file(String name) {
	return new File(out_dir != null ? out_dir : new File("."), name);
    }

    /**
     * Predefined preds and functions go into the table after loadPF and before the type hierarchy
     * and the bank are loaded. Every loaded formula id gets a "loaded" account entry so later
     * changes trace back to it. The subclass maps and the meta-call utilities are built last.
     */
    private void load() {
	begin("load");
	if (loaded) {
	    end();
	    return;
	}
	loadPF(false);
	BuiltInPred[] bps = get_predef_preds();
	for (int i = 0; bps != null && i < bps.length; i++) the_cst.add(bps[i]);
	BuiltInFunction[] bfs = get_predef_functs();
	for (int i = 0; bfs != null && i < bfs.length; i++) the_cst.add(bfs[i]);
	loadTH();
	loadFBAndIT();
	Enumeration ids = getFB().formulaIds();
	while (ids.hasMoreElements()) getTA().add((Serializable) ids.nextElement(), "loaded");
	make_spus();
	make_su();
	make_va_map();
	make_evp_map();
	make_evf_map();
	build_mcu();
	getFB().setMCU(the_mcu);
	loaded = true;
	end();
    }

    private void typeHier() throws Throwable {
	begin("type hierarchy");
	// th.P is written only when the subclass defines a sup pred, and generateXSBFiles consults it
	// only if it exists.
	if (getSupPred() != null)
	    new TLetTypeHier(this, out_file("th.P")).trans();
	end();
    }

    /**
     * Each formula is deleted when FilterTrans says not to keep it. Then every formula using a
     * listed symbol is deleted, and the symbol is removed from the table.
     */
    private void filter1() throws Throwable {
	begin("filter1");
	ArrayList filters = new ArrayList();
	build_filter1_filters(filters);
	FilterTrans ft = new FilterTrans(filters);
	FormulaEnum fe = getFB().formulas();
	while (fe.more()) {
	    Formula f = fe.nextFormula();
	    ft.setInput(f);
	    do_trans(ft);
	    if (!ft.keepIt()) fbDel(f, "filter1");
	}
	ArrayList syms = new ArrayList();
	build_filter1_symbols(syms);
	for (int i = 0; i < syms.size(); i++) {
	    ConstSymbol cs = (ConstSymbol) syms.get(i);
	    FormulaEnum fe2 = getFB().formsWithCS(cs);
	    while (fe2.more()) fbDel(fe2.nextFormula(), "filter1: symbol " + cs);
	    getCST().remove(cs);
	}
	end();
    }

    private void sysPreds() throws Throwable {
	begin("system preds");
	// Skipped without system-pred utilities. A result that is a different object from the input
	// replaces it and gets a new id.
	if (the_spus != null && the_spus.length > 0) {
	    SysPredTrans spt = new SysPredTrans(true, the_spus);
	    FormulaEnum fe = getFB().formulas();
	    while (fe.more()) {
		Formula f = fe.nextFormula();
		spt.setInput(f);
		do_trans(spt);
		Formula res = spt.getResult();
		if (res != null && res != f) fbUpdate(getFB(), f, res, "sys preds");
	    }
	}
	end();
    }

    private void varArity() throws Throwable {
	begin("var arity");
	// Runs only when load built a non-empty va_map, and skips formulas that do not use variable
	// arity.
	if (va_map != null && !va_map.isEmpty()) {
	    VarArityTrans vat = new VarArityTrans(va_map);
	    VarArityTranslet[] tls = build_va_tlets();
	    for (int i = 0; tls != null && i < tls.length; i++) vat.addTranslet(tls[i]);
	    FormulaEnum fe = getFB().formulas();
	    while (fe.more()) {
		Formula f = fe.nextFormula();
		if (!VarArityTrans.usesVarArity(f)) continue;
		vat.setInput(f);
		do_trans(vat);
		Formula res = vat.getNewFormula();
		if (res != null && res != f) fbUpdate(getFB(), f, res, "var arity");
	    }
	}
	end();
    }

    private void lists() throws Throwable {
	begin("lists");
	// Runs only if the table has the binary "." function.
	Function lf = getCST().getFunct(".", 2);
	if (lf != null) {
	    ListTrans lt = new ListTrans(new Function[] { lf }, true, null, null);
	    FormulaEnum fe = getFB().formulas();
	    while (fe.more()) {
		Formula f = fe.nextFormula();
		lt.setInput(f);
		do_trans(lt);
		Formula res = lt.getResult();
		if (res != null && res != f) fbUpdate(getFB(), f, res, "lists");
	    }
	}
	end();
    }

    /** Literals whose first argument is a formula get a schema pred. */
    private void schemas() throws Throwable {
	begin("schemas");
	SchemaTrans st = new SchemaTrans(spg);
	st.setCloneInput(true);
	FormulaEnum fe = getFB().formulas();
	while (fe.more()) {
	    Formula f = fe.nextFormula();
	    Formula nf = null;
	    // i walks the conclusions first and then the antecedents. With concSize 1 and anteSize 2,
	    // i = 1 is conclusion 1, i = 2 is antecedent 1 and i = 3 is antecedent 2.
	    for (int i = 1; i <= f.concSize() + f.anteSize(); i++) {
		boolean conc = i <= f.concSize();
		int j = conc ? i : i - f.concSize();
		Literal l = conc ? f.concAt(j) : f.anteAt(j);
		// Only literals with at least one argument whose first argument is a Literal are
		// rewritten.
		if (l.length() < 1 || !(l.argAt(1) instanceof Literal)) continue;
		// The clone is made at the first match and the literals set are the clone's, so f stays
		// unchanged until fbUpdate replaces it; formulas with no such literal are left alone.
		if (nf == null) nf = (Formula) f.deepClone();
		st.setLit(conc ? nf.concAt(j) : nf.anteAt(j));
		do_trans(st);
		if (conc) nf.replaceConcAt(st.getNewLit(), j);
		else nf.replaceAnteAt(st.getNewLit(), j);
		// Each rewritten literal also adds its schema rule, linked to f's id.
		fbAdd(st.getSchemaRule(), getFB().getId(f), "schema rule");
	    }
	    if (nf != null) fbUpdate(getFB(), f, nf, "schemas");
	}
	end();
    }

    private void cnf2Rules() throws Throwable {
	begin("cnf to rules");
	CNF2Rules c2r = new CNF2Rules(icpg);
	ArrayList filters = new ArrayList();
	build_cnf2rules_filters(filters);
	for (int i = 0; i < filters.size(); i++)
	    c2r.addFilter((com.kb.trans.util.FormulaFilter) filters.get(i));
	ArrayList icfilters = new ArrayList();
	build_cnf2rules_ic_filters(icfilters);
	for (int i = 0; i < icfilters.size(); i++)
	    c2r.addICFilter((com.kb.trans.util.FormulaFilter) icfilters.get(i));
	FormulaEnum fe = getFB().formulas();
	while (fe.more()) {
	    Formula f = fe.nextFormula();
	    // Only CNFs that are not already Rules are split.
	    if (!(f instanceof CNF) || f instanceof Rule) continue;
	    c2r.setInputCNF((CNF) f);
	    do_trans(c2r);
	    // The CNF's id is kept so every rule and the IC derived from it are linked back to it.
	    Serializable id = fbDel(f, "cnf to rules");
	    TransRule[] rules = c2r.getRules();
	    for (int i = 0; i < rules.length; i++) fbAdd(rules[i], id, "rule");
	    if (c2r.getICRule() != null) fbAdd(c2r.getICRule(), id, "ic");
	}
	end();
    }

    /** Rules that populate a type are PopRules; they are shown for
     * review (the user may make them ICs) before going on. */
    private void popRules() throws Throwable {
	begin("population rules");
	Predicate isa = getGenericIsa(), isa1 = getOneStepIsa();
	FormulaList pops = new FormulaList();
	FormulaEnum fe = getFB().formulas();
	while (fe.more()) {
	    Formula f = fe.nextFormula();
	    // Candidates are non-fact rules that are not already PopRules and have exactly one
	    // conclusion. They qualify when that conclusion uses the generic or one-step isa pred or a
	    // type of the hierarchy.
	    if (!(f instanceof Rule) || f instanceof PopRule || f.isFact() ||
		f.concSize() != 1)
		continue;
	    Term cf = f.concAt(1).functor();
	    if (cf.equals(isa) || cf.equals(isa1) ||
		(cf instanceof Type && getTH().containsType((Type) cf))) {
		// Wrapping gives a new object, so the rule gets a new id linked to the old one.
		PopRule pr = new PopRule((Rule) f);
		fbUpdate(getFB(), f, pr, "population rule");
		pops.add(pr);
	    }
	}
	// With no population rules there is no window and no wait.
	if (!pops.isEmpty()) {
	    FormulaDList fdl = new FormulaDList();
	    for (int i = 0; i < pops.size(); i++) fdl.addFormula((Formula) pops.get(i));
	    ic_bank.clear();
	    PopRuleReview prr = new PopRuleReview(fdl, getFB(), ic_bank, icpg);
	    done_pop_review = false;
	    prr.addComponentListener(new PopReviewDone(this, prr));
	    prr.pack();
	    prr.setVisible(true);
	    // Blocks until done_pop_review is set; the ICs the reviewer put into ic_bank are then
	    // added as new formulas.
	    wait_until_pop_review();
	    for (FormulaEnum ie = ic_bank.formulas(); ie.more(); )
		fbAdd(ie.nextFormula(), "ic from population rule");
	}
	end();
    }

    /**
     * synchronized with a while loop: wait() releases the monitor so another thread can set the
     * flag, and the loop repeats on a wakeup that leaves the flag false. wait() without a timeout
     * returns only on notify, interrupt or a spurious wakeup, so whoever sets the flag must notify
     * on this object.
     */
    private synchronized void wait_until_pop_review() throws InterruptedException {
	while (!done_pop_review) wait();
    }

    private synchronized void wait_until_strating() throws InterruptedException {
	while (!done_strating) wait();
    }

    private synchronized void wait_until_conn_disp() throws InterruptedException {
	while (!done_conn_disp) wait();
    }

    private synchronized void wait_until_pretab() throws InterruptedException {
	while (!done_pretab) wait();
    }

    /** Breaks the cycles the stratification type asks for; when they are
     * not broken automatically the user is shown the stratification
     * display, then the connected components (with "make IC"). */
    private void stratify() throws Throwable {
	begin("stratify");
	// Routes every stratification edit through fbDel, fbAdd and fbUpdate so each appears in the
	// account, with the action's name in the message when one is given.
	StratUpdate su = new StratUpdate(getDG()) {
		public Formula remove(Formula f) {
		    fbDel(f, "stratify");
		    return f;
		}
		public Formula remove(Formula f, com.kb.logic.depgraph.StratAction sa) {
		    fbDel(f, "stratify: " + sa.name());
		    return f;
		}
		public void add(Formula f) { fbAdd(f, "stratify"); }
		public void add(Formula f, com.kb.logic.depgraph.StratAction sa) {
		    fbAdd(f, "stratify: " + sa.name());
		}
		public void update(Formula o, Formula n) { fbUpdate(o, n); }
		public void update(Formula o, Formula n, com.kb.logic.depgraph.StratAction sa) {
		    fbUpdate(getFB(), o, n, "stratify: " + sa.name());
		}
	    };
	// The cycles to break follow getStratificationType; the three actions below are added in this
	// order.
	Stratify strat = new Stratify(getDG(), su, null, getStratificationType());
	strat.displayProgress(false);
	strat.addStratAction(new SiftingSA(getLPG(), getDG(), su));
	strat.addStratAction(new NegAnteConcSA());
	strat.addStratAction(new FirstNegSA());
	// With cycles left, the user sees the stratification display. Only if cycles remain after it
	// closes are the connected components shown, with DGFLD_IC as their formula list (given this
	// translator) so rules can be made ICs.
	if (!strat.isStratified()) {
	    StratDisplay sd = new StratDisplay(strat);
	    done_strating = false;
	    sd.addComponentListener(new StartingDone(this));
	    sd.pack();
	    sd.setVisible(true);
	    wait_until_strating();
	    if (!strat.isStratified()) {
		DGFLD_IC.setTranslator(this);
		ConnDisplay cd = new ConnDisplay(new Connected(getDG()));
		cd.setDGFormListDisplay(DGFLD_IC.class);
		done_conn_disp = false;
		cd.addComponentListener(new ConnDispDone(this));
		cd.pack();
		cd.setVisible(true);
		wait_until_conn_disp();
	    }
	}
	end();
    }

    private void negs() throws Throwable {
	begin("negation");
	NegTrans nt = new NegTrans(npg);
	FormulaEnum fe = getFB().formulas();
	while (fe.more()) {
	    Formula f = fe.nextFormula();
	    // ICs and NegRules, including those this loop adds, are not translated.
	    if (!(f instanceof Rule) || f instanceof ICRule || f instanceof NegRule) continue;
	    nt.setInputRule((Rule) f);
	    // A floundering rule is deleted with a warning. For any other failure, do_trans runs the
	    // translation again and throws what that run throws.
	    if (!nt.translate()) {
		if (nt.getThrown() instanceof FlounderingException) {
		    warn("floundering, deleting: " + f);
		    fbDel(f, "negation: floundering");
		    continue;
		}
		do_trans(nt);
	    }
	    if (nt.getNewRule() == null) continue;
	    // The id is read before fbUpdate gives the rule a new one, so the new neg rules are linked
	    // to the rule's original id.
	    Serializable id = getFB().getId(f);
	    fbUpdate(getFB(), f, nt.getNewRule(), "negation");
	    NegRule[] nrs = nt.getNegRules();
	    for (int i = 0; nrs != null && i < nrs.length; i++) fbAdd(nrs[i], id, "neg rule");
	}
	end();
    }

    /** Rules of recursive preds get a structDepth subgoal for each
     * function term of a subgoal not in the conclusion (the fid and cid
     * ids are no such terms); a function term in the conclusion is kept
     * only if the user says so. */
    private void functions() throws Throwable {
	begin("functions");
	final Term fid = getCST().getFunct("fid", 1), cid = getCST().getFunct("cid", 1);
	// The first test marks recursive symbols (those the graph says depend on themselves). The
	// second accepts non-built-in functions other than fid and cid.
	FunctionTrans ft = new FunctionTrans(new FunctorTest() {
		public boolean test(Term t) { return getDG().dependsOn(t, t); }
	    }, new FunctorTest() {
		public boolean test(Term t) {
		    return t instanceof Function && !(t instanceof BuiltIn) &&
			!t.equals(fid) && !t.equals(cid);
		}
	    }, 10);
	FormulaEnum fe = getFB().formulas();
	while (fe.more()) {
	    Formula f = fe.nextFormula();
	    if (!(f instanceof Rule) || f.isFact() || f instanceof BuiltIn) continue;
	    ft.setInputRule((Rule) f);
	    if (!ft.translate()) {
		Throwable t = ft.getThrown();
		// A user removal or a filtering-out deletes the rule, keeping the reason in the account
		// message; any other failure aborts the translation.
		if (!(t instanceof UserRemovedException) && !(t instanceof FilterOutException)) throw t;
		fbDel(f, "functions: " + t.getMessage());
		continue;
	    }
	    if (ft.getNewRule() != null) fbUpdate(getFB(), f, ft.getNewRule(), "functions");
	}
	end();
    }

    /** A rule with two subgoals of a pred that differ only in one
     * (child) place gets a choosing pred: kbchoose picks the two
     * children from the parent's answers. */
    private void choose() throws Throwable {
	begin("choose");
	final TransMap sbps = getSBPs();
	// Choosing preds take _kbch names from the shared counter. The PredTest accepts exactly the
	// keys of getSBPs().
	ChooseTrans ct = new ChooseTrans(new FunctorGenerator() {
		public ConstSymbol generate(int n) {
		    KBCHPred p = new KBCHPred("_kbch" + (++gen_cnt), n);
		    the_cst.add(p);
		    return p;
		}
	    }, getDiffPred(), new PredTest() {
		public boolean test(Predicate p) { return sbps.containsKey(p); }
	    });
	FormulaEnum fe = getFB().formulas();
	while (fe.more()) {
	    Formula f = fe.nextFormula();
	    if (!(f instanceof Rule) || f.isFact() || f instanceof BuiltIn) continue;
	    ct.setInput((Rule) f);
	    do_trans(ct);
	    if (ct.getResult() == null) continue;
	    // The id is taken before the update so the choosing rules link to the original rule.
	    Serializable id = getFB().getId(f);
	    fbUpdate(getFB(), f, ct.getResult(), "choose");
	    ChoosingRule[] crs = ct.getChoosingRules();
	    for (int i = 0; crs != null && i < crs.length; i++) fbAdd(crs[i], id, "choosing rule");
	}
	end();
    }

    /** Conclusion types the subgoals do not give a variable are checked
     * by a type subgoal (the types build_type_gaps_list gives excepted). */
    private void typeGaps() throws Throwable {
	begin("type gaps");
	TransHt p2ti = new TransHt();
	// The generic isa pred maps to Integer 1 and each unary Type among the isa keys maps to
	// itself. Since only the generic isa gets the value 1, the process runs only when the subclass
	// defines that pred.
	if (getGenericIsa() != null) p2ti.put(getGenericIsa(), new Integer(1));
	for (Iterator i = getIsaPreds().keySet().iterator(); i.hasNext(); ) {
	    Object p = i.next();
	    if (p instanceof Type && ((Predicate) p).arity() == 1) p2ti.put(p, p);
	}
	if (p2ti.containsValue(new Integer(1))) {
	    FillTypeGaps ftg = new FillTypeGaps(p2ti, getTH());
	    TermList skips = new TermList();
	    build_type_gaps_list(skips);
	    Type[] ts = new Type[skips.size()];
	    // Each skip entry must be a Type, or the cast fails and the translation aborts.
	    for (int i = 0; i < ts.length; i++) ts[i] = (Type) skips.termAt(i);
	    ftg.setSkips(ts);
	    FormulaEnum fe = getFB().formulas();
	    while (fe.more()) {
		Formula f = fe.nextFormula();
		if (!(f instanceof Rule) || f instanceof BuiltIn) continue;
		ftg.setInput((Rule) f);
		do_trans(ftg);
		if (ftg.getResult() != null) fbUpdate(getFB(), f, ftg.getResult(), "type gaps");
	    }
	}
	end();
    }

    /** EDB preds get an EDB version holding their facts, and a rule
     * deriving them from it. */
    private void edb() throws Throwable {
	begin("edb");
	PredList edbs = get_edbs();
	TransHt map = new TransHt();
	for (int i = 0; i < edbs.size(); i++) {
	    Predicate p = edbs.predAt(i);
	    // Built-ins, existing EDB preds and preds of negative arity get no EDB version; emp/2 gets
	    // emp_EDB/2, whose suffix enpg later strips.
	    if (p instanceof BuiltIn || p instanceof EDBPred || p.arity() < 0) continue;
	    EDBPred ep = new EDBPred(p.name() + "_EDB", p.arity(), p);
	    the_cst.add(ep);
	    map.put(p, ep);
	}
	EDBTrans et = new EDBTrans(map);
	ArrayList tlets = new ArrayList();
	build_edb_tlets(tlets);
	for (int i = 0; i < tlets.size(); i++) et.addTranslet((EDBTranslet) tlets.get(i));
	FormulaEnum fe = getFB().formulas();
	while (fe.more()) {
	    Formula f = fe.nextFormula();
	    if (!(f instanceof Rule) || !f.isFact() || f instanceof BuiltIn) continue;
	    et.setInputFact(((Rule) f).getFact());
	    do_trans(et);
	    // A fact of an EDB pred is replaced by its EDB form, with a new id linked to the fact's.
	    if (et.getEDBFact() != null)
		fbUpdate(getFB(), f, new TransRule(et.getEDBFact()), "edb fact");
	}
	// Each source pred gets its deriving rule (when EDBTrans makes one), and its EDB version gets
	// a DynamicDir and an entry in dyn_edbs.
	for (Iterator i = map.keySet().iterator(); i.hasNext(); ) {
	    Predicate p = (Predicate) i.next();
	    et.setInputPred(p);
	    do_trans(et);
	    if (et.getEDBRule() != null) fbAdd(et.getEDBRule(), "edb rule");
	    EDBPred ep = (EDBPred) map.get(p);
	    fbAdd(new DynamicDir(ep), "edb dynamic");
	    dyn_edbs.put(ep, ep);
	}
	// Set only now, so isNoDefPred treats EDB sources as needing no definition only from this
	// point on.
	pred2edb = map;
	end();
    }

    /** A subgoal of the assertion pred (getEDBFormPred) asks for the
     * asserted facts of its literal: it becomes the literal's EDB form. */
    private void asserted() throws Throwable {
	begin("asserted");
	Predicate ap = getEDBFormPred();
	// Runs only when the subclass names an assertion pred and the edb state has run.
	if (ap != null && pred2edb != null) {
	    AssertedTrans at = new AssertedTrans(ap, pred2edb, null);
	    FormulaEnum fe = getFB().formulas();
	    while (fe.more()) {
		Formula f = fe.nextFormula();
		if (!(f instanceof Rule) || f instanceof BuiltIn) continue;
		at.setInput((Rule) f);
		if (!at.translate()) {
		    Throwable t = at.getThrown();
		    // A rule whose assertion subgoal has no literal or no EDB mapping stays as it is, with
		    // a warning; other failures abort.
		    if (!(t instanceof NonLitException) && !(t instanceof NoMappingException)) throw t;
		    warn("asserted: " + t.getMessage() + ", keeping " + f);
		    continue;
		}
		if (at.getResult() != null) fbUpdate(getFB(), f, at.getResult(), "asserted");
	    }
	}
	end();
    }

    /** A fact of a meta pred (build_metafact_map) about a formula
     * becomes one fact for each pred the formula concludes. */
    private void metaFacts() throws Throwable {
	begin("meta facts");
	TransHt map = new TransHt();
	build_metafact_map(map);
	Formula2Pred f2p = new Formula2Pred(map);
	for (Iterator i = map.keySet().iterator(); i.hasNext(); ) {
	    // Only facts concluding one of the meta preds are visited.
	    FormulaEnum fe = getFB().formsWithCF((Term) i.next());
	    while (fe.more()) {
		Formula f = fe.nextFormula();
		if (!f.isFact()) continue;
		f2p.setInputFact(f);
		do_trans(f2p);
		Rule[] nfs = f2p.getNewFacts();
		if (nfs == null) continue;
		// The meta fact is deleted and each new fact is linked to its id; a null result leaves the
		// fact in place.
		Serializable id = fbDel(f, "meta facts");
		for (int j = 0; j < nfs.length; j++) fbAdd(nfs[j], id, "meta fact");
	    }
	}
	end();
    }

    private void evalFns() throws Throwable {
	begin("evaluable functions");
	// Runs only when load built a non-empty evf_map, and only on rules that use an evaluable
	// function.
	if (evf_map != null && !evf_map.isEmpty()) {
	    EvalFnTrans eft = new EvalFnTrans(evf_map);
	    FormulaEnum fe = getFB().formulas();
	    while (fe.more()) {
		Formula f = fe.nextFormula();
		if (!(f instanceof Rule) || !eft.usesEvaluable(f)) continue;
		eft.setInput((Rule) f);
		do_trans(eft);
		if (eft.getResult() != null) fbUpdate(getFB(), f, eft.getResult(), "evalfn");
	    }
	}
	end();
    }

    /** Isa facts of the EDB types hold in the type's EDB version too:
     * their EDB rules are kept by getIsaEDBPreds. */
    private void isaEDB() throws Throwable {
	begin("isa edb preds");
	TransMap isas = getIsaPreds();
	// Re-resolves pred2edb's keys and values against the current table. It only writes the isa
	// preds and the EDB count to the log; the bank is unchanged.
	if (pred2edb != null) updateMap(pred2edb);
	if (the_pw != null)
	    the_pw.println("isa preds: " + isas.keySet() + "\nedb preds: " + 
			   (pred2edb == null ? "none" : "" + pred2edb.size()));
	end();
    }

    /** EDB facts get an assertion id (AID) argument. */
    private void aid() throws Throwable {
	begin("aid");
	TransMap skips = make_aid_skips();
	TransHt map = new TransHt();
	ArrayList ps = new ArrayList();
	if (pred2edb != null) {
	    // Both the source preds and their EDB versions get an AID place, unless make_aid_skips
	    // lists them.
	    ps.addAll(pred2edb.keySet());
	    ps.addAll(pred2edb.values());
	}
	for (int i = 0; i < ps.size(); i++) {
	    Predicate p = (Predicate) ps.get(i);
	    if (skips.containsKey(p) || map.containsKey(p)) continue;
	    // A TransPred is expanded; any other pred is wrapped. Either way the arity grows by one
	    // and the AID tag sits on the last place, so p/2 becomes a /3 pred tagged at 3.
	    TransPred tp = (p instanceof TransPred) ? ((TransPred) p).tpExpand(p.arity() + 1)
		: new TransPred(p, p.arity() + 1);
	    tp.setTag(AIDTrans.AID_TAG, tp.arity());
	    map.put(p, tp);
	}
	AIDTrans at = new AIDTrans(map, new AIDGen_OneUp(false));
	ArrayList tlets = new ArrayList();
	build_aid_tlets(tlets);
	for (int i = 0; i < tlets.size(); i++) at.addTranslet((AIDTranslet) tlets.get(i));
	Term[] skipped = new Term[skips.size()];
	skips.keySet().toArray(skipped);
	// The subclass's translets come first, then the skip of the listed preds, then
	// AIDTLet_SkipAll.
	at.addTranslet(new AIDTLet_Skip(skipped));
	at.addTranslet(new AIDTLet_SkipAll());
	FormulaEnum fe = getFB().formulas();
	while (fe.more()) {
	    Formula f = fe.nextFormula();
	    if (!(f instanceof Rule) || f instanceof BuiltIn) continue;
	    at.setInput((Rule) f, false);
	    do_trans(at);
	    if (at.getResult() != null && at.getResult() != f)
		fbUpdate(getFB(), f, at.getResult(), "aid");
	}
	// For each mapped pred, its DynamicDirs are deleted and the pred is swapped for its AID
	// version in the table. A DynamicDir is added for the new pred only when the old one was in
	// dyn_edbs.
	for (Iterator i = map.keySet().iterator(); i.hasNext(); ) {
	    Predicate p = (Predicate) i.next();
	    Predicate tp = (Predicate) map.get(p);
	    FormulaEnum de = getFB().formsWithCS(p);
	    while (de.more()) {
		Formula f = de.nextFormula();
		if (f instanceof DynamicDir) fbDel(f, "aid: dynamic");
	    }
	    getCST().remove(p);
	    getCST().add(tp);
	    if (dyn_edbs.remove(p) != null) {
		fbAdd(new DynamicDir(tp), "aid: dynamic");
		dyn_edbs.put(tp, tp);
	    }
	}
	// pred2edb values are moved to the AID versions, so later states see the current preds.
	if (pred2edb != null)
	    for (Iterator i = pred2edb.keySet().iterator(); i.hasNext(); ) {
		Object k = i.next();
		Object tp = map.get(pred2edb.get(k));
		if (tp != null) pred2edb.put(k, tp);
	    }
	end();
    }

    /** Preds the TemporalUtils give time arguments get a start and an
     * end time, EDB preds a start time: an EDB rule takes the end from
     * the assertion's EN pred (dynamic: no end, the fact holds till
     * now).  sup, supTC and supLTE keep the form th.P gives them. */
    private void temporal() throws Throwable {
	begin("temporal");
	make_tu();
	TransMap map = Temporal.makeTransPredMapping(getCST(), the_tu);
	// Removing the sup preds keeps them in the form th.P gives them.
	map.remove(getSupPred());
	map.remove(getSupTCPred());
	map.remove(getSupLTEPred());
	Temporal tm = new Temporal(the_tu, map, enpg);
	tm.setKBEG(kbeg);
	tm.doStratTest(true);
	tm.setKBPG(new NumberedKBPiecesPredGen(this));
	tm.setKBWG(new NumberedKBWIPredGen(this));
	FormulaEnum fe = getFB().formulas();
	while (fe.more()) {
	    Formula f = fe.nextFormula();
	    if (!(f instanceof Rule) || f instanceof BuiltIn) continue;
	    tm.setInput((Rule) f);
	    // A rule that fails with a TransException is deleted with a warning; any other failure
	    // aborts the translation.
	    if (!tm.translate()) {
		// no time arguments for it: the rule cannot stay
		if (!(tm.getThrown() instanceof TransException)) throw tm.getThrown();
		warn("temporal: " + tm.getThrown().getMessage() + ", deleting " + f);
		fbDel(f, "temporal: " + tm.getThrown().getMessage());
		continue;
	    }
	    // The id is read before the update so the extra rules from getResult2 link to the original
	    // rule.
	    Serializable id = getFB().getId(f);
	    if (tm.getResult() != null) fbUpdate(getFB(), f, tm.getResult(), "temporal");
	    TransRule[] rs = tm.getResult2();
	    for (int i = 0; rs != null && i < rs.length; i++) fbAdd(rs[i], id, "temporal rule");
	}
	// Each pred is swapped for its timed version in the table. A dynamic one has its old
	// DynamicDirs replaced by one for the new pred.
	for (Iterator i = map.keySet().iterator(); i.hasNext(); ) {
	    Predicate p = (Predicate) i.next();
	    Predicate tp = (Predicate) map.get(p);
	    getCST().remove(p);
	    getCST().add(tp);
	    if (dyn_edbs.remove(p) != null) {
		for (FormulaEnum de = getFB().formsWithCS(p); de.more(); ) {
		    Formula f = de.nextFormula();
		    if (f instanceof DynamicDir) fbDel(f, "temporal: dynamic");
		}
		fbAdd(new DynamicDir(tp), "temporal: dynamic");
		dyn_edbs.put(tp, tp);
	    }
	}
	// pred2edb values are moved to the timed versions, in the same way as in aid.
	if (pred2edb != null)
	    for (Iterator i = pred2edb.keySet().iterator(); i.hasNext(); ) {
		Object k = i.next();
		Object tp = map.get(pred2edb.get(k));
		if (tp != null) pred2edb.put(k, tp);
	    }
	end();
    }

    /** Tables the recursive preds, after the user has seen them. */
    private void tabling() throws Throwable {
	begin("tabling");
	TLetTabled tt = new TLetTabled(this, tmpt);
	PredList skips = new PredList();
	build_skiptabled_list(skips);
	// Pre-tabled preds are the getTBPs keys that are non-built-in Predicates, are some formula's
	// conclusion functor and are not in the skip list.
	for (int i = 0; i < skips.size(); i++) tt.addSkipped(skips.predAt(i));
	TransMap tbps = getTBPs();
	for (Iterator i = tbps.keySet().iterator(); i.hasNext(); ) {
	    Object p = i.next();
	    if (p instanceof Predicate && !(p instanceof BuiltIn) &&
		getFB().isConcFunctor((Term) p) && !skips.contains(p))
		tt.addPretabled((Predicate) p);
	}
	tt.trans();
	Predicate[] tabled = tt.getTabledVersions();
	Predicate[] ptabled = tt.getPretabledVersions();
	// The window opens only when something was pre-tabled, and the thread waits until done_pretab
	// is set.
	if (ptabled != null && ptabled.length > 0) {
	    StringBuffer sb = new StringBuffer("pre-tabled predicates:\n");
	    for (int i = 0; i < ptabled.length; i++)
		sb.append("   ").append(ptabled[i].descString()).append('\n');
	    KBIFrame f = new KBIFrame("Pre-tabled");
	    f.setContentPane(new JScrollPane(new JTextArea(sb.toString(), 10, 30)));
	    done_pretab = false;
	    f.addComponentListener(new PretabDone(this, f));
	    f.pack();
	    f.setVisible(true);
	    wait_until_pretab();
	}
	// Tabled versions come first and pre-tabled ones fill the end: with 3 tabled and 2 pre-tabled,
	// n is 5 and the pre-tabled go to places 3 and 4.
	int n = (tabled == null ? 0 : tabled.length) + (ptabled == null ? 0 : ptabled.length);
	Predicate[] all = new Predicate[n];
	if (tabled != null) System.arraycopy(tabled, 0, all, 0, tabled.length);
	if (ptabled != null) System.arraycopy(ptabled, 0, all, n - ptabled.length, ptabled.length);
	// Installs a generator on Literal, which affects how negation is printed for every literal
	// from here on, including the files OUTPUT writes.
	Literal.setNegStringGenerator(new TNotNSG(all));
	end();
    }

    private void diff() throws Throwable {
	begin("different");
	// Runs only if the table has a pred named "different" and the subclass defines both the diff
	// and eq preds.
	Predicate gdp = getCST().getPred("different");
	if (gdp != null && getDiffPred() != null && getEqPred() != null)
	    new TLetDiff(this, gdp, getDiffPred(), getEqPred()).trans();
	end();
    }

    private void sigs() throws Throwable {
	begin("signatures");
	PredList skips = new PredList();
	build_skiptabled_list(skips);
	// Gets an empty map when the edb state never set pred2edb.
	new TLetSigs(this, out_file("sigs.P"), null, skips,
		     pred2edb != null ? pred2edb : new TransHt(), edb2en).trans();
	end();
    }

    private void sigICs() throws Throwable {
	begin("signature ics");
	Predicate isa = getGenericIsa(), isa1 = getOneStepIsa(), sup = getSupPred();
	// TLetSigIC needs the generic isa, the one-step isa and sup. After it, every SigICPred in the
	// table is added to sigic_preds once.
	if (isa != null && isa1 != null && sup != null)
	    new TLetSigIC(this, out_file("sigic.P"), edb2en, sigic_preds, isa, isa1, sup).trans();
	for (Enumeration e = getCST().predicates(); e.hasMoreElements(); ) {
	    Object p = e.nextElement();
	    if (p instanceof com.kb.trans.SigICPred && !sigic_preds.contains(p))
		sigic_preds.addPred((Predicate) p);
	}
	end();
    }

    private void singletons() throws Throwable {
	begin("singletons");
	SingletonTrans st = new SingletonTrans();
	FormulaEnum fe = getFB().formulas();
	while (fe.more()) {
	    Formula f = fe.nextFormula();
	    // Only non-fact rules are checked; a result that is a different object replaces the rule.
	    if (!(f instanceof Rule) || f instanceof BuiltIn || f.isFact()) continue;
	    st.setInput((Rule) f);
	    do_trans(st);
	    if (st.getResult() != null && st.getResult() != f)
		fbUpdate(getFB(), f, st.getResult(), "singletons");
	}
	end();
    }

    /** The user may edit the EDB preds' costs (answers and chances per
     * mode; by default the number of facts and 0.5); then TLetCost
     * reorders each rule's subgoals for the modes it may be called in. */
    private void cost() throws Throwable {
	begin("cost");
	EDBCostList ecl = new EDBCostList();
	for (Enumeration e = getCST().predicates(); e.hasMoreElements(); ) {
	    Object p = e.nextElement();
	    if (!(p instanceof EDBPred)) continue;
	    // The default answer count is the number of facts concluding p, with a minimum of 1, and
	    // the chance is 0.5; a pred with no facts gets 1.
	    int n = 0;
	    for (FormulaEnum fe = getFB().formsWithCF((Term) p); fe.more(); )
		if (fe.nextFormula().isFact()) n++;
	    ecl.addCost(new EDBCost((Predicate) p, Math.max(n, 1), 0.5));
	}
	// No EDB preds means no window. Otherwise the Done button hides the frame and the thread waits
	// until done_ecs is set.
	if (ecl.getItemCount() > 0) {
	    final KBIFrame f = new KBIFrame("EDB Costs");
	    EDBCostListPanel ecp = new EDBCostListPanel(ecl);
	    ecp.getDoneB().addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) { f.setVisible(false); }
		});
	    f.setContentPane(ecp);
	    done_ecs = false;
	    f.addComponentListener(new ECSDone(this));
	    f.pack();
	    f.setVisible(true);
	    wait_until_ecs();
	}
	CostTableHt ct = new CostTableHt(getCST().pSize());
	for (Iterator i = ecl.costs(); i.hasNext(); ) {
	    EDBCost ec = (EDBCost) i.next();
	    Object[][] cs = ec.costs();
	    for (int j = 0; j < cs.length; j++) {
		Mode m = (Mode) cs[j][0];
		// The answer count is stored as its natural log: 100 answers give about 4.605.
		ct.add(ec.getPred(), new ModeCondLit(null, m), Math.log(((Integer) cs[j][1]).intValue()));
		ct.setChances(ec.getPred(), m, ((Double) cs[j][2]).doubleValue());
	    }
	}
	FBDG dst = new FBDG();
	new TLetCost(this, getFB(), getDG(), dst, ct, new DefaultCostUtils()).trans();
	// TLetCost writes the reordered formulas into dst, then the bank is emptied and refilled from
	// dst under the same ids, so account entries stay valid.
	the_fb.clear();
	for (Enumeration e = dst.formulaIds(); e.hasMoreElements(); ) {
	    Serializable id = (Serializable) e.nextElement();
	    the_fb.add(dst.formulaForId(id), id);
	}
	end();
    }

    private synchronized void wait_until_ecs() throws InterruptedException {
	while (!done_ecs) wait();
    }

    /** Each rule gets its id in the bank as its first subgoal,
     * '_kb_rid'(Id). */
    private void ruleIds() throws Throwable {
	begin("rule ids");
	RuleIDTrans rit = new RuleIDTrans();
	FormulaEnum fe = getFB().formulas();
	while (fe.more()) {
	    Formula f = fe.nextFormula();
	    // Only non-fact TransRules get an id subgoal.
	    if (!(f instanceof TransRule) || f.isFact() || f instanceof BuiltIn) continue;
	    // The id must be an Integer, as newFID gives. The number written into the rule is its id
	    // before fbUpdate, and the account links that id to the new one the update assigns.
	    rit.setInput((TransRule) f, new Num(((Integer) getFB().getId(f)).intValue()));
	    do_trans(rit);
	    fbUpdate(getFB(), f, rit.getResult(), "rule id");
	}
	end();
    }

    /** sup, supTC and supLTE are written by TLetTypeHier. */
    private boolean in_th_file(Formula f) {
	// Single-conclusion formulas of sup, supTC or supLTE are left out of rules.P and ics.P.
	if (f.concSize() != 1) return false;
	Term cf = f.concAt(1).functor();
	return cf.equals(getSupPred()) || cf.equals(getSupTCPred()) || cf.equals(getSupLTEPred());
    }

    /** Writes the bank's directives, then its rules or its ICs. */
    private void write_bank(File f, boolean ics) {
	PrintWriter pw = Misc.openPW(f);
	try {
	    // Pass 0 writes only directives and only into the rules file. Pass 1 writes
	    // non-directives: ICRules when ics is set, all others when it is not. So ics.P holds only
	    // ICs and rules.P starts with its directives.
	    for (int pass = 0; pass < 2; pass++) {
		FormulaEnum fe = getFB().formulas();
		while (fe.more()) {
		    Formula fm = fe.nextFormula();
		    boolean dir = fm instanceof TableDir || fm instanceof DynamicDir;
		    if (dir != (pass == 0) || (dir && ics) || (!dir && (fm instanceof ICRule) != ics) ||
			in_th_file(fm))
			continue;
		    pw.println(fm.toPrologString());
		}
	    }
	} finally {
	    Misc.close(pw);
	}
    }

    /** Writes the bank's rules and directives (rules.P), its ICs (ics.P)
     * and the loader (ddb.P) into the output dir, then the subclass's
     * files. */
    public void generateXSBFiles() {
	write_bank(out_file("rules.P"), false);
	write_bank(out_file("ics.P"), true);
	PrintWriter pw = Misc.openPW(out_file("ddb.P"));
	try {
	    String ep = getEvalPredDefsFileName(), ef = getEvalFunDefsFileName();
	    if (ep != null) pw.println(":- [" + ep + "].");
	    if (ef != null) pw.println(":- [" + ef + "].");
	    // Each consult line is written only if the file exists, so a state that wrote nothing (no
	    // sup pred, for example, means no th.P) leaves no line. The evaluable-definition files
	    // come first.
	    String[] files = { "th", "sigs", "sigic", "deps", "rules", "ics" };
	    for (int i = 0; i < files.length; i++)
		if (out_file(files[i] + ".P").exists())
		    pw.println(":- [" + files[i] + "].");
	    loaderHook(pw);
	} finally {
	    Misc.close(pw);
	}
	// Runs after ddb.P is closed, so the subclass's files are written last.
	genXSBHook();
    }
}

/*
 * Runs TableTrans over the translator's dependency graph and applies its result to the formula
 * bank. Before trans, addPretabled and addSkipped collect predicates that are handed to the
 * transform as pre-tabled and skipped. An edge selector is also installed. After the run, the
 * predicates chosen for tabling and the pre-tabled ones go through mod_fb_tabled. For a qualifying
 * predicate, this builds a TableRule, puts its table predicate in place of the original throughout
 * the formula bank, and optionally rectifies rules. Every predicate then gets a table directive.
 * The getters report arrays that trans clears at its start and refills, so they are meaningful
 * only after trans has run.
 */
package com.kb.trans.script;

import com.kb.graph.Edge;
import com.kb.logic.Formula;
import com.kb.logic.Predicate;
import com.kb.logic.Rule;
import com.kb.logic.util.ConstSymbolTable;
import com.kb.logic.util.FormulaBank;
import com.kb.logic.util.FormulaEnum;
import com.kb.logic.util.PredList;
import com.kb.trans.KBPiecesPred;
import com.kb.trans.KBWIPred;
import com.kb.trans.NegPred;
import com.kb.trans.TableDir;
import com.kb.trans.TableRule;
import com.kb.trans.TransPred;
import com.kb.trans.TransPredPair;
import com.kb.trans.TransRule;
import com.kb.trans.proc.TableTrans;
import com.kb.trans.util.EdgeSelector;
import com.kb.trans.util.TabledMetaPredTest;

/**
 * execute TableTrans, currently with a few other changes
 */
public class TLetTabled extends Translet {

    private TabledMetaPredTest the_tmpt;
    private boolean rectify = true;
    private PredList pretabled = new PredList(50);
    private PredList skips = new PredList(50);
    /**
     * Predicates TableTrans chose to table, parallel to the_tabled: entry i of the_tabled is the
     * version of to_table[i] that was actually tabled.
     */
    private Predicate to_table[];
    private Predicate the_tabled[];
    /**
     * Pre-tabled predicates passed in for this run, parallel to the_ptab in the same way as
     * to_table and the_tabled.
     */
    private Predicate to_ptab[];
    private Predicate the_ptab[];
    /**
     * Equality and difference predicates from the translator; either may be null, and neither is
     * ever given a TableRule.
     */
    private Predicate eqpred;
    private Predicate diffpred;

    public TLetTabled(Translator t, TabledMetaPredTest arg_tmpt) {
	// Rectification is on by default.
	this(t, arg_tmpt, true);
    }

    public TLetTabled(Translator t,
		      TabledMetaPredTest arg_tmpt,
		      boolean arg_rectify) {
	super(t);
	the_tmpt = arg_tmpt;
	rectify = arg_rectify;

	eqpred = t.getEqPred();
	diffpred = t.getDiffPred();
    }

    public void trans() throws Throwable {
	to_table = null;
	the_tabled = null;
	to_ptab = null;
	the_ptab = null;
	TableTrans t1 = new TableTrans(the_tmpt);
	t1.setDG(getDG());
	add_edge_sels(t1);

	// pre-tabled
	to_ptab = pretabled.toPredArray();
	// An empty pre-tabled list is not passed to the transform.
	if (to_ptab.length != 0)
	    t1.addPreTabled(to_ptab);
	// skipped
	if (!skips.isEmpty())
	    t1.addSkipped(skips.toPredArray());


	// run the transformation

	do_trans(t1);

	// get output

	to_table = t1.getTabled();
	the_tabled = new Predicate[to_table.length];
	if (to_table != null && to_table.length != 0)
	    mod_fb_tabled(to_table, the_tabled);
	the_ptab = new Predicate[to_ptab.length];
	if (to_ptab.length != 0)
	    mod_fb_tabled(to_ptab, the_ptab);
    }

    private void add_edge_sels(TableTrans arg_t1) {
	EdgeSelector es1 = new EdgeSelector() {
		// Returns the first edge whose source vertex is not labelled with a TransPredPair. It
		// returns null when the array is empty or every edge has such a source.
		public Edge select(Edge[] earr) {
		    for (int i = 0; i < earr.length; i++) {
			if (earr[i].src().getLabel() instanceof TransPredPair)
			    continue;
			return earr[i];
		    }
		    return null;
		}
	    };
	arg_t1.addEdgeSelector(es1);
    }

    public Predicate[] getTabled() {
	return to_table;
    }

    public Predicate[] getTabledVersions() {
	return the_tabled;
    }

    public void addPretabled(Predicate arg_pred) {
	// Duplicates are ignored; only predicates added before trans reach the transform.
	if (!pretabled.contains(arg_pred))
	    pretabled.add(arg_pred);
    }

    public void addSkipped(Predicate arg_pred) {
	if (!skips.contains(arg_pred))
	    skips.add(arg_pred);
    }

    public Predicate[] getPretabled() {
	return to_ptab;
    }

    public Predicate[] getPretabledVersions() {
	return the_ptab;
    }

    //*** helpers ***

    private void mod_fb_tabled(Predicate[] arg_tabd, Predicate[] arg_tver) {
	FormulaBank fb = getFB();
	ConstSymbolTable cst = getCST();
	for (int i = 0; i < arg_tabd.length; i++) {
	    // A TableRule is made only for a TransPred with at least one new argument (numOfNew
	    // non-zero) that is none of NegPred, KBWIPred, KBPiecesPred, the equality predicate or the
	    // difference predicate. Every other predicate is tabled as itself.
	    if ((arg_tabd[i] instanceof TransPred) &&
		!(arg_tabd[i] instanceof NegPred) &&
		!(arg_tabd[i] instanceof KBWIPred) &&
		!(arg_tabd[i] instanceof KBPiecesPred) &&
		(eqpred == null || !arg_tabd[i].equals(eqpred)) &&
		(diffpred == null || !arg_tabd[i].equals(diffpred)) &&
		((TransPred)arg_tabd[i]).numOfNew() != 0) {
		TableRule trl =
		    new TableRule((TransPred)arg_tabd[i]);
		arg_tver[i] = trl.getTablePred();
		// The table predicate is registered before replaceFunctor swaps it in for the original
		// everywhere in the bank.
		cst.add(arg_tver[i]);
		fb.replaceFunctor(arg_tabd[i], arg_tver[i]);
		// Runs after the replacement, so the rules found for the table predicate already use it.
		if (rectify) rectify(arg_tver[i]);
		pw_println("adding TableRule: " + trl);
		fb_add(trl, "TableTrans: TableRule");
	    } else
		arg_tver[i] = arg_tabd[i];
	    pw_println("tabling " + arg_tver[i].descString());
	    // Added for every predicate, whether or not it was replaced.
	    fb_add(new TableDir(arg_tver[i]),
		   "TableTrans: adding table directive");
	}
    }

    private void rectify(Predicate arg_tver) {
	FormulaBank fb = getFB();
	// Formulas that are not Rules are skipped. Each Rule is replaced in place by its rectified
	// form via fb_update.
	FormulaEnum fen = fb.formsWithCF(arg_tver);
	while (fen.more()) {
	    Formula frm = fen.nextFormula();
	    if (!(frm instanceof Rule)) continue;
	    Rule rect = TransRule.rectifyRule((Rule)frm);
	    fb_update(frm, rect);
	}
    }
}

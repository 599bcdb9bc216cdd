/*
 * Turns groups of Skolem-related formulas in the formula bank into existential rules, then removes
 * the Skolem functions themselves. For each group, one shared SkolemTrans runs on the group's
 * formulas. When it succeeds and yields an existential rule, the group's formulas are deleted and
 * replaced by that rule plus the transform's replacing CNF formulas. After all groups are done,
 * each Skolem function from the_su is dropped from the constant symbol table, and every formula
 * still using it is deleted. The field the_forms holds the group being processed, so handle_failed
 * can delete that same group.
 */
package com.kb.trans.script;

import com.kb.logic.CNF;
import com.kb.logic.Formula;
import com.kb.logic.Function;
import com.kb.logic.util.ConstSymbolTable;
import com.kb.logic.util.FormulaBank;
import com.kb.logic.util.FormulaEnum;
import com.kb.trans.ExistsRule;
import com.kb.trans.TransError;
import com.kb.trans.proc.MultiSKFLitException;
import com.kb.trans.proc.SkolemTrans;
import com.kb.trans.proc.TransProc;
import com.kb.trans.util.ExistsPredGenerator;
import com.kb.trans.util.SkolemUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class TLetSkolems extends Translet {

    private SkolemUtils the_su;
    private ExistsPredGenerator the_epg;
    /**
     * Current group of formulas, set on each loop pass in trans and read by handle_failed when
     * that pass's transform fails.
     */
    private ArrayList the_forms;

    public TLetSkolems(Translator arg_tr, SkolemUtils arg_su, ExistsPredGenerator arg_epg) {
	super(arg_tr);
	the_su = arg_su;
	the_epg = arg_epg;
    }

    public void trans() throws Throwable {
	// One SkolemTrans serves every group, and setInputFormulas replaces its input on each pass.
	SkolemTrans t1 = new SkolemTrans(the_epg, the_su);
	ArrayList groups =
	    SkolemTrans.skolemRelatedFormulas(getFB(), the_su);

	int num_groups = groups.size();
	final String bpt_tag = "skolem";
	for (int i = 0; i < num_groups; i++) {
	    the_forms = (ArrayList)groups.get(i);
	    int num_forms = the_forms.size();
	    Formula form_new;
	    form_new = null;

	    t1.setInputFormulas(the_forms);
	    if (do_trans(t1)) {
		ExistsRule erule = t1.getExistentialRule();
		// A successful run with no existential rule leaves the group's formulas in the bank
		// unchanged.
		if (erule != null) {
		    CNF[] crules = null;
		    crules = t1.getReplacingFormulas();
		    ArrayList arl1 = new ArrayList(20);
		    // remove old formulas
		    for (int j = 0; j < num_forms; j++)
			arl1.add(fb_del((Formula)the_forms.get(j),
					bpt_tag));
		    // add new formulas
		    Serializable[] farr1;
		    // The values returned by the deletions are passed to every added formula, tying each
		    // new rule to the formulas it replaces.
		    farr1 = new Serializable[arl1.size()];
		    arl1.toArray(farr1);
		    fb_add(erule, farr1, bpt_tag + ": erule");
		    for (int j = 0; j < crules.length; j++)
			fb_add(crules[j], farr1, bpt_tag + ": rep rule");
		}
	    }
	}

	// remove all skolem functors and predicates
	// from the ConstSymbolTable and FormulaBank

	ConstSymbolTable cst = getCST();
	FormulaBank fb = getFB();
	Function[] skfs = the_su.getSKFs();
	// Runs only after every group has been handled, so Skolem functions left in formulas of failed
	// or unchanged groups are still cleaned out.
	for (int i = 0; i < skfs.length; i++) {
	    cst.remove(skfs[i]);
	    FormulaEnum fen;
	    fen = fb.formsWithCS(skfs[i]);
	    while (fen.more()) {
		Formula frm = fen.nextFormula();
		pw_println("removing: " + frm);

		fb_del(frm, "skolems: removing skf");
	    }
	}
    }

    //*** helpers ***

    protected void handle_failed(TransProc t) throws Throwable {
	final String bpt_tag = "skolem";
	// A failure with nothing thrown raises TransError, and any throwable other than
	// MultiSKFLitException is rethrown. For MultiSKFLitException, the message and each formula of
	// the current group are printed and the whole group is deleted, then the method returns
	// normally.
	Throwable thr = t.getThrown();
	if (thr == null)
	    throw new TransError("failed, nothing thrown.");
	else if (thr instanceof MultiSKFLitException) {
	    pw_println("\n" + thr.getMessage());
	    int num_forms = the_forms.size();
	    for (int i = 0; i < num_forms; i++) {
		Formula frm = (Formula)the_forms.get(i);
		pw_println(frm.toString());
		fb_del(frm, bpt_tag + ": MultiSKFLitException");
	    }
	    return;
	} else
	    throw thr;
    }
}

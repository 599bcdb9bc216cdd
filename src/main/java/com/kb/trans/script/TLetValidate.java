/*
 * Validates the knowledge base before translation. It checks, in order, that the type hierarchy
 * has no cycle and has the expected roots, and that signature types are in the hierarchy. It then
 * checks that second arguments of binary isa facts are in the hierarchy, and that every subgoal
 * predicate is defined. The checks are joined by &&, so the first failure stops the later ones,
 * and succeeded reports the combined result. Each failing check lists its offenders in a Swing
 * error dialog. The definition check instead asks whether to repair. On yes, it deletes formulas
 * using undefined predicates as positive subgoals, adds a FailingRule for negative use, and
 * commits. It still returns false.
 */
package com.kb.trans.script;

import com.kb.graph.Edge;
import com.kb.graph.Vertex;
import com.kb.gui.KBIFrame;
import com.kb.logic.ConstSymbol;
import com.kb.logic.Formula;
import com.kb.logic.FunctSignature;
import com.kb.logic.Functor;
import com.kb.logic.Predicate;
import com.kb.logic.Signature;
import com.kb.logic.Term;
import com.kb.logic.Type;
import com.kb.logic.TypedFunctor;
import com.kb.logic.util.ConstSymbolTable;
import com.kb.logic.util.FormulaBank;
import com.kb.logic.util.FormulaEnum;
import com.kb.logic.util.TermEnum;
import com.kb.logic.util.TermList;
import com.kb.logic.util.TypeHierarchy;
import com.kb.trans.FailingRule;
import com.kb.trans.NegPred;
import com.kb.trans.TransPred;
import com.kb.trans.TransType;
import com.kb.util.ArrayUtils;

import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * checks whether
 * <ol>
 * <li> the only predicates used as a subgoal and not pos atom of
 * a rule are listed in translator
 * <li> there are no cycles in type hierarchy
 * <li> all functor signatures' types are in type hierarchy
 * <li> all 2 place isa edb facts' 2nd args are in the type hierarchy
 * <li> type hierarchy's roots are as expected
 * </ol>
 */
public class TLetValidate extends Translet {

    /**
     * Stays false until trans has run and every check passed.
     */
    private boolean the_res = false;

    public TLetValidate(Translator t) {
        super(t);
    }


    public void trans() throws Throwable {
	the_res =
	    valid_no_cycles() &&
	    valid_roots() &&
	    valid_sig_types() &&
	    valid_all_in_th() &&
	    valid_all_def();
    }

    public boolean succeeded() {
	return the_res;
    }


    //*** helpers ***

    private boolean valid_all_def() {
	// Gathers predicates from both positive and negative subgoal functors into one list without
	// duplicates.
	TermList missing_antes = new TermList(50);
	Translator tr = getTR();
	FormulaBank fb = getFB();
	collect_missing(fb.posAnteFunctors(), 
			missing_antes, tr, fb);
	collect_missing(fb.negAnteFunctors(), 
			missing_antes, tr, fb);
	if (missing_antes.isEmpty()) return true;

	StringBuffer sb = new StringBuffer(200);
	sb.append("Some predicates were used as subgoal functors but do\n" +
		  "not have defining rules (but should have). Should the\n" +
		  "rules using them as a positive subgoal be removed and\n" +
		  "a failing rule added for negative subgoal?\n\n");
	ListIterator litr = missing_antes.listIterator();
	while (litr.hasNext())
	    sb.append("   ").append(((Functor)litr.next()).descString()).
		append("\n");
	// showConfirmDialog returns 0 only for Yes. No, Cancel and closing the dialog (-1) leave the
	// bank unchanged.
	int res = disp_confirm(sb.toString());
	switch (res) {
	case 0 : handle_missing_antes(missing_antes); break; // yes
	default : break; // no, cancel or close
	}
	// False even after a repair, so succeeded reports failure for this run.
	return false;
    }


    private void collect_missing(TermEnum arg_ten, 
				 TermList arg_res, 
				 Translator tr, 
				 FormulaBank fb) {
	while (arg_ten.more()) {
	    Term trm = arg_ten.nextTerm();
	    if (!(trm instanceof Predicate))
		continue;
	    Predicate pred = (Predicate)trm;
	    // A predicate is skipped if isConcFunctor holds for it, if the translator marks it as
	    // needing no definition, or if it was already collected. Non-predicate terms are ignored
	    // earlier.
	    if (fb.isConcFunctor(pred) ||
		tr.isNoDefPred(pred) ||
		arg_res.contains(pred))
		continue;
	    arg_res.add(pred);
	}
    }

    /**
     * returns true if the term is a NegPred or a TransPred
     * whose underlying functor is a NegPred
     */
    private boolean considered_NegPred(Term t) {
	if (t instanceof NegPred)
	    return true;
	if (!(t instanceof TransPred))
	    return false;
	// A TransPred with no underlying functor counts as not negated.
	Functor base = ((TransPred)t).getUnderlying();
	if (base == null)
	    return false;
	if (base instanceof NegPred)
	    return true;
	return false;
    }

    /**
     * update formula bank so all formulas using the missing functors
     * as positive subgoals are removed; add a failing rule for those
     * missing functors used as negative subgoals.
     */
    private void handle_missing_antes(TermList arg_miss) {
	FormulaBank fb = getFB();
	int num = arg_miss.size();
	for (int i = 0; i < num; i++) {
	    Term trm = arg_miss.termAt(i);
	    String bpt = "Failing pos subgoal functor" + trm;
	    // Every formula that formsWithPAF returns for the predicate is deleted, whether or not a
	    // FailingRule follows.
	    FormulaEnum fen = fb.formsWithPAF(trm);
	    while (fen.more())
		fb_del(fen.nextFormula(), bpt);
	    if (considered_NegPred(trm) || fb.isNegAnteFunctor(trm))
		fb_add(new FailingRule(trm),
		       "FailingRule: neg ante functor" + trm);
	}

	// Commits once, after all deletions and additions.
	getTA().commit();
    }

    /**
     * validate that there are no cycles in the type hierarchy
     */
    private boolean valid_no_cycles() {
	Edge[] earr = getTR().thCycle();
	// A null result means no cycle. Otherwise the source vertex of each returned edge is listed.
	if (earr == null) return true;
	Vertex[] varr = new Vertex[earr.length];
	for (int i = 0; i < varr.length; i++)
	    varr[i] = earr[i].src();

        StringBuffer sb = new StringBuffer(200);
	sb.append("Cycle found in type hierarchy:\n");
	for (int i = 0; i < varr.length; i++)
	    sb.append("   ").append(varr[i].toString()).append("\n");
	disp_okd(sb.toString(), "Cycle");
	return false;
    }

    private boolean valid_roots() {
	Type[] roots = getTH().tops();
	Term[] erest = getTR().getExpectedRoots();
	// With no expected roots configured, the check passes.
	if (erest == null) return true;

	StringBuffer sb = null;
	// diff(erest, roots) is reported as missing expected roots and diff(roots, erest) as
	// unexpected ones. The buffer is created only if either is non-empty, so a null buffer means
	// the check passed.
	Object[] missing = ArrayUtils.diff(erest, roots);
	if (missing != null && missing.length > 0) {
	    if (sb == null) sb = new StringBuffer(500);
	    sb.append("Missing these expected roots:\n");
	    for (int i = 0; i < missing.length; i++)
		sb.append("   ").append(missing[i]).append("\n");
	}
	Object[] extra = ArrayUtils.diff(roots, erest);
	if (extra != null && extra.length > 0) {
	    if (sb == null) sb = new StringBuffer(500);
	    sb.append("These roots are unexpected:\n");
	    for (int i = 0; i < extra.length; i++)
		sb.append("   ").append(extra[i]).append("\n");
	}
	if (sb == null) return true;
	disp_okd(sb.toString(), "Unexpected Roots");
	return false;
    }

    /**
     * validate that all types used by functors signatures are in type
     * hierarchy
     */
    private boolean valid_sig_types() {
	TermList missing = new TermList(200);
	ConstSymbolTable cst = getCST();
	TypeHierarchy th = getTH();
	for (Enumeration enfun = cst.functors(); enfun.hasMoreElements(); ) {
	    Functor func = (Functor)enfun.nextElement();
	    if (!(func instanceof TypedFunctor)) continue;
	    Signature sig = ((TypedFunctor)func).getSignature();
	    int arity = sig.arity();
	    // Argument positions run from 1 to arity. Types that are not ConstSymbols, or that are
	    // TransTypes, are not looked up.
	    for (int i = 1; i <= arity; i++) {
		Type[] arrt = sig.argTypes(i);
		for (int j = 0; j < arrt.length; j++) {
		    if (arrt[j] instanceof ConstSymbol &&
			!(arrt[j] instanceof TransType))
 			if (!th.containsType(arrt[j])) {
			    // Each missing argument type and its class are also printed to standard output.
			    System.out.println(arrt[j] + ", " +
					       arrt[j].getClass());
			    missing.add(arrt[j]);
			}
		}
	    }
	    // if function also check return types
	    if (sig instanceof FunctSignature) {
		// Return types are checked only for function signatures. Here only TransTypes are exempt,
		// with no ConstSymbol test.
		Type[] arrt = ((FunctSignature)sig).retTypes();
		for (int i = 0; i < arrt.length; i++)
		    if (!(arrt[i] instanceof TransType))
			if (!th.containsType(arrt[i]))
			    missing.add(arrt[i]);
	    }
	}
	if (missing.isEmpty()) return true;

	StringBuffer sb = new StringBuffer(200);
	sb.append("Some types used in functor signatures are not in the type hierarchy:\n");
	ListIterator litr = missing.listIterator();
	while (litr.hasNext())
	    sb.append("   ").append(litr.next()).append("\n");
	disp_okd(sb.toString(), "Missing types");
	return false;
    }

    /**
     * validate that the 2nd args of all binary isa edb facts are in
     * the type hierarchy.
     */
    private boolean valid_all_in_th() {
	Map alep = getTR().getIsaEDBPreds();
	if (alep == null || alep.isEmpty()) return true;
	TermList notin = new TermList(200);
	TypeHierarchy th = getTH();
	Iterator keys = alep.keySet().iterator();
	while (keys.hasNext()) {
	    Predicate p1 = (Predicate)keys.next();
	    // Only isa predicates whose numOfOrig is 2 are checked. A null or empty isa map passes at
	    // once.
	    if (TransPred.numOfOrig(p1) != 2) continue;

	    FormulaEnum fen = getFB().formsWithCF(p1);
	    while (fen.more()) {
		Formula f1 = fen.nextFormula();
		if (!f1.isFact()) continue;

		// Argument index 2 is the second argument, as in the 1-based loop over signature
		// positions. A term that is not a Type, or is a Type missing from the hierarchy, is
		// recorded.
		Term trm = f1.getFact().argAt(2);
		if (trm instanceof Type && 
		    th.containsType((Type)trm))
		    continue;
		
		notin.add(trm);
	    }
	}

	if (notin.isEmpty()) return true;

	StringBuffer sb = new StringBuffer(200);
	sb.append("Some 2nd args to binary isa facts are not in the type hierarchy:\n");
	ListIterator litr = notin.listIterator();
	while (litr.hasNext())
	    sb.append("   ").append(litr.next()).append("\n");
	disp_okd(sb.toString(), "Missing types");
	return false;
    }


    private void disp_okd(String arg_msg, String arg_title) {
	Object ok_comp = arg_msg; // ok component
	// Messages over 100 characters go in a 300x200 scrollable text area. Moving the caret to 0
	// makes the view open at the top.
	if (arg_msg.length() > 100) {
	    JTextArea ta = new JTextArea(arg_msg);
	    JScrollPane sp = new JScrollPane(ta);
	    sp.setPreferredSize(new Dimension(300, 200));
	    ok_comp = sp;
	    ta.setCaretPosition(0);
	}
	JOptionPane.showMessageDialog(new KBIFrame(),
				      ok_comp,
				      arg_title,
				      JOptionPane.ERROR_MESSAGE);
    }

    private int disp_confirm(String arg_msg) {
        Object ok_comp = arg_msg; // ok component
        if (arg_msg.length() > 100) {
            JTextArea ta = new JTextArea(arg_msg);
            JScrollPane sp = new JScrollPane(ta);
            sp.setPreferredSize(new Dimension(300, 200));
            ok_comp = sp;
            ta.setCaretPosition(0);
        }
        // Offers Yes, No and Cancel, since no option type is given.
        return JOptionPane.showConfirmDialog(new KBIFrame(), ok_comp);
    }


}

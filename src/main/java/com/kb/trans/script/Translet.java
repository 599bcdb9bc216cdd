package com.kb.trans.script;

import com.kb.logic.Formula;
import com.kb.logic.depgraph.DependencyGraph;
import com.kb.logic.util.ConstSymbolTable;
import com.kb.logic.util.FormulaBank;
import com.kb.logic.util.FormulaEnum;
import com.kb.logic.util.IsaTable;
import com.kb.logic.util.TypeHierarchy;
import com.kb.trans.TransError;
import com.kb.trans.proc.TransProc;
import com.kb.trans.util.TemporalUtils;
import com.kb.trans.util.TransAccount;

import java.io.Serializable;

/** An implementation of a translation process. A Translet sends out the TransProc's 
 * it creates to perform translation. */

public abstract class Translet implements java.io.Serializable {
    /**
     * The Translator that every helper below delegates to for its formula bank, graphs, tables and
     * output.
     */
    protected Translator the_tr;

    public Translet(Translator tr) { the_tr = tr; }

    /**
     * Performs the translation; any Throwable raised here propagates to the caller.
     */
    abstract public void trans() throws Throwable;

    /** Handles the failure in the translation of TransProc tp,
     * based on the exception tp may have thrown.
     * Called from do_trans when a transproc fails. */
    protected void handle_failed(TransProc tp) throws Throwable {
	// Rethrows whatever the TransProc threw, so the caller sees the real failure; a TransError is
	// raised only when it failed without throwing.
	Throwable thrown = tp.getThrown();
	if (thrown == null) {
	    throw new TransError("failed, nothing thrown.");
	} else throw thrown;
    }

    /** A method to call the translate method of `tp', and handle
     * its failure. */
    protected boolean do_trans(TransProc tp) throws Throwable {
	// handle_failed always throws in this class, so false is returned only if a subclass overrides
	// it to absorb the failure.
	if (!tp.translate()) {
	    handle_failed(tp);
	    return false;
	}
	return true;
    }

    /**
     * Formulas of the Translator's current FormulaBank.
     */
    protected final FormulaEnum formulas() { 	return the_tr.getFB().formulas(); }

    /**
     * The fb_add, fb_del and fb_update wrappers pass straight to the Translator, which decides
     * what is stored and what is returned.
     */
    protected final Serializable fb_add(Formula f, Serializable dat, String time_pt, FormulaBank fb) {
	return the_tr.fbAdd(f, dat, time_pt, fb);
    }

    protected final Serializable fb_add(Formula f, Serializable dat, Serializable dat_a, String time_pt, FormulaBank fb) {
	return the_tr.fbAdd(f, dat, dat_a, time_pt, fb);
    }

    protected final Serializable fb_add(Formula f,  String time_pt) {
	return the_tr.fbAdd(f, time_pt);
    }

    protected final Serializable fb_add(Formula f, Serializable dat, String time_pt) {
	return the_tr.fbAdd(f, dat, time_pt);
    }

    protected final Serializable fb_add(Formula f, Serializable[] dat, String time_pt) {
	return the_tr.fbAdd(f, dat, time_pt);
    }

    protected final Serializable fb_del(Formula f,  String time_pt) {
	return the_tr.fbDel(f, time_pt);
    }

    protected final void fb_update(Formula oldf, Formula newf) {
	the_tr.fbUpdate(oldf, newf);
    }

    /** @return The TemporalUtils of the Translator `the_tr'. */
    protected final TemporalUtils getTU() { return the_tr.getTU(); }
    /** @return The FormulaBank of the Translator `the_tr'. */
    protected final FormulaBank getFB() { return the_tr.getFB(); }
    /** @return The DependencyGraph of the Translator `the_tr'. */
    protected final DependencyGraph getDG() { return the_tr.getDG(); }
    /** @return The Translator referred to by this Translet instance */
    protected final Translator getTR() { return the_tr; }
    /** @return The ConstSymbolTable of the Translator `the_tr'. */
    protected final ConstSymbolTable getCST() { return the_tr.getCST(); }
    /** @return The IsaTable of the Translator `the_tr'. */
    protected final IsaTable getIT() { return the_tr.getIT(); }
    /** @return The TypeHierarchy of the Translator `the_tr'. */
    protected final TypeHierarchy getTH() { return the_tr.getTH(); }
    /** @return The Transaccount of the Translator `the_tr'. */
    protected final TransAccount getTA() { return the_tr.getTA(); }
    /** Prints `str' on the PrintWriter of the Translator `the_tr' (which may be null). */
    protected final void pw_println(String str) { 
	// The PrintWriter is optional; without one, output is dropped without error.
	if (the_tr.getPW() != null) the_tr.getPW().println(str); 
    }

    protected final void pw_flush() {
	if (the_tr.getPW() != null) the_tr.getPW().flush();
    }

}

/*
 * Writes the type hierarchy to the_f as Prolog text, using three predicate symbols from the
 * translator. The file contains an index directive on both arguments of each symbol and a
 * reflexive rule for the third symbol. It also has a rule deriving the third symbol from the
 * second, and then facts for each type. Each type gets one fact with the first symbol per
 * immediate supertype, and one fact with the second symbol per supertype returned by allSupers. A
 * null symbol raises Error before the file is opened. An IOException is printed and rethrown as
 * TransError, and the writer is closed in every case.
 */
package com.kb.trans.script;

import com.kb.logic.ConstSymbol;
import com.kb.logic.Type;
import com.kb.logic.util.TypeHierarchy;
import com.kb.trans.TransError;
import com.kb.util.io.Misc;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * write type hierarchy file.
 */
public class TLetTypeHier extends Translet {

    private File the_f;

    public TLetTypeHier(Translator arg_tr, File arg_f) {
	super(arg_tr);
	the_f = arg_f;
    }

    public void trans() throws Throwable {

	ConstSymbol supsym = getTR().getSupPred();
	ConstSymbol supsym2 = getTR().getSupTCPred();
	ConstSymbol supsym3 = getTR().getSupLTEPred();

	if (supsym == null)
	    throw new Error("Translator.getSupPred returned null.");
	if (supsym2 == null)
	    throw new Error("Translator.getSupTCPred returned null.");
	if (supsym3 == null)
	    throw new Error("Translator.getSupLTEPred returned null.");

	PrintWriter pw = null;
	try {
	    // create type hierarchy file

	    pw = new PrintWriter(new BufferedWriter(new FileWriter(the_f)));


	    TypeHierarchy th = getTH();
	    th.preComputeAncestors();

	    // fact prefixes, truncated back to these lengths per type

	    String sup1 = supsym.toPrologString();
	    String sup2 = supsym2.toPrologString();
	    String sup3 = supsym3.toPrologString();

	    StringBuffer sb = new StringBuffer(100).append(sup1).append('(');
	    StringBuffer sb2 = new StringBuffer(100).append(sup2).append('(');
	    StringBuffer sb3 = new StringBuffer(100).append(sup3).append('(');

	    // Each buffer is cut back to this length per type, and again to dpth2 per supertype.
	    // Example: with prefix "p(", type a and supertype b, the buffer goes "p(" to "p(a," to
	    // "p(a,b).\n" and back to "p(a," for the next supertype.
	    int dpth_sb = sb.length();
	    int dpth_sb2 = sb2.length();
	    int dpth_sb3 = sb3.length();

	    // write index preds

	    pw.print(":- index(" + sup1 + "/2, [1,2]).\n");
	    pw.print(":- index(" + sup2 + "/2, [1,2]).\n");
	    pw.print(":- index(" + sup3 + "/2, [1,2]).\n");

	    // write "reflex_isa" rule

	    pw.print(sup3 + "(X,X) :- ground(X).\n");

	    // write rule deriving sup3 from the transitive closure

	    pw.print(sup3 + "(X,Y) :- " + sup2 + "(X,Y).\n");

	    // write facts

	    Type[] arrt;
	    Enumeration ten;
	    for (ten = th.types(); ten.hasMoreElements(); ) {
		Type term = (Type)ten.nextElement();
		String term_str = term.toPrologString();

		// write immediate supertypes

		sb.setLength(dpth_sb);
		sb.append(term_str).append(',');
		int dpth2_sb = sb.length();
		// Entries that are null after filterSupers are skipped, so only the remaining immediate
		// supertypes are written.
		arrt = th.supertypes(term);
		th.filterSupers(arrt);
		for (int i = 0; i < arrt.length; i++) {
		    if (arrt[i] == null) continue;
		    sb.setLength(dpth2_sb);
		    sb.append(arrt[i].toPrologString()).append(").\n");
		    pw.print(sb.toString());
		}

		// write all supertypes

		sb2.setLength(dpth_sb2);
		sb2.append(term_str).append(',');
		int dpth2_sb2 = sb2.length();
		// No null check is made here; every element returned by allSupers is written.
		arrt = th.allSupers(term);
		for (int i = 0; i < arrt.length; i++) {
		    sb2.setLength(dpth2_sb2);
		    sb2.append(arrt[i].toPrologString()).append(").\n");
		    pw.print(sb2.toString());
		}
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	    throw new TransError("IOException printing type hier file" +
				 e);
	} finally {
	    Misc.close(pw);
	}
    }
}

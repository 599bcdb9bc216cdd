/*
 * Writes a hierarchy to a file as Prolog-style facts. For each vertex it writes one
 * p1(vertex,parent) fact per parent kept by filterSupers, then one p(vertex,ancestor) fact per
 * ancestor. Ancestors are precomputed before the vertex loop, and the_p must be binary or the
 * constructor throws. Output failures become a TransError, and the writer is closed in every case.
 */
package com.kb.trans.script;

import com.kb.graph.Hierarchy;
import com.kb.graph.Vertex;
import com.kb.logic.Predicate;
import com.kb.logic.Term;
import com.kb.trans.TransError;
import com.kb.util.io.Misc;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

/**
   Prints out the given hierarchy, filtered, to
   the given output.  Prints both the filtered and
   the unfiltered version.<P>

   The unfiltered form is in the_p preds, and
   correspond to the ancestor predicate.<P>

   The filtered form is in the_p1 preds, and
   correspond to the parent predicates.
 */
public class TLetExpHier extends Translet {
    private File the_f;
    private Hierarchy the_hier;
    private Predicate the_p, the_p1;

    public TLetExpHier(Translator tr, Hierarchy h, Predicate p, 
		       Predicate p1, File f) {
	super(tr);
	the_f = f;
	the_hier = h;
	the_p = p;
	the_p1 = p1;
	if (the_p.arity() != 2) {
	    throw new TransError("pred not binary: " + the_p.descString());
	}
    }

    public void trans() throws Throwable {
	PrintWriter pw = null;
	try {
	    // FileWriter truncates any existing file, so each run replaces the previous output.
	    pw = new PrintWriter(
		    new BufferedWriter(new FileWriter(the_f)));
	    // Needs to run before the loop's ancestors() calls.
	    the_hier.preComputeAncestors();
	    String pstr = the_p.toPrologString();
	    String pstr1 = the_p1.toPrologString();
	    StringBuffer sbp = new StringBuffer(100).append(pstr)
		.append('(');
	    // Each buffer keeps its "pred(" prefix; setLength rewinds to the saved marks so only the
	    // vertex and the other endpoint are rewritten per fact.
	    int pbufstart = sbp.length();
	    StringBuffer sbp1 = new StringBuffer(100).append(pstr1)
		.append('(');
	    int pbufstart1 = sbp1.length();
	    Enumeration ve = the_hier.vertices();
	    while (ve.hasMoreElements()) {
		Vertex v = (Vertex) ve.nextElement();
		String vstr = ((Term) v.getLabel()).toPrologString();
		sbp1.setLength(pbufstart1);
		sbp1.append(vstr).append(',');
		int pbufstart1b = sbp1.length();
		Vertex[] supers = the_hier.parents(v);
		// filterSupers works on the array in place, and the null check below skips the slots it
		// blanks out.
		the_hier.filterSupers(supers);
		for (int i = 0; i < supers.length; i++) {
		    if (supers[i] != null) {
			sbp1.setLength(pbufstart1b);
			sbp1.append(((Term) supers[i].getLabel()).toPrologString())
			    .append(").");
			pw.println(sbp1.toString());
		    }
		}
		sbp.setLength(pbufstart); 
		sbp.append(vstr).append(',');
		int pbufb = sbp.length();
		Vertex[] ancestors = the_hier.ancestors(v);
		for (int i = 0; i < ancestors.length; i++) {
		    sbp.setLength(pbufb);
		    sbp.append(((Term) ancestors[i].getLabel()).toPrologString())
			.append(").");
		    pw.println(sbp.toString());
		}
	    }
	} catch (IOException ioe) {
	    ioe.printStackTrace();
	    // The IOException is printed and then rethrown as a TransError, so the caller sees a
	    // translation failure rather than an I/O exception.
	    throw new TransError("IOException printing type hier file"
				 + ioe);
	} finally {
	    Misc.close(pw);
	}
    }
}
